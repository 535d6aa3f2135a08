/*
 * Filters DTOs by ProductFetcher.isAvailable, returning a Single that filters when subscribed.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single

internal class ProductFilter(private val fetcher: ProductFetcher) : (List<ProductDto>) -> Single<List<ProductDto>> {
    override fun invoke(products: List<ProductDto>): Single<List<ProductDto>> =
        Single.from { products.filter(fetcher::isAvailable) }
}
