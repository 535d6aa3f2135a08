/*
 * Wraps ProductFetcher.request as a no-argument function that returns the API's JSON for fixed
 * product ids.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.ProductId

internal class ProductFetchAction(
    private val fetcher: ProductFetcher,
    private val productsId: List<ProductId>,
) : () -> JSONObject {
    override fun invoke(): JSONObject = fetcher.request(productsId)
}
