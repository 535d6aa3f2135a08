/*
 * Adapts ProductFetcher.parse into a function from the JSON answer to product DTOs.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal class ProductFetchMapper(private val fetcher: ProductFetcher) : (JSONObject) -> List<ProductDto> {
    override fun invoke(json: JSONObject): List<ProductDto> = fetcher.parse(json)
}
