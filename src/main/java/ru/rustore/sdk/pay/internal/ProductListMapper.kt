/*
 * Converts each product DTO through ProductRemoteSource.toProduct, keeping the list's order.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Product

internal class ProductListMapper(private val source: ProductRemoteSource) : (List<ProductDto>) -> List<Product> {
    override fun invoke(products: List<ProductDto>): List<Product> = products.map(source::toProduct)
}
