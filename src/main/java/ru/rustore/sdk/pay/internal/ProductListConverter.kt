package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Product

/** Keeps the fetched products in the repository and passes them on. */
internal class ProductListConverter(private val repository: ProductRepository) : (List<Product>) -> List<Product> {
    override fun invoke(products: List<Product>): List<Product> {
        repository.products = products
        return products
    }
}
