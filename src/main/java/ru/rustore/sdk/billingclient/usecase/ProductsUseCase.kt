package ru.rustore.sdk.billingclient.usecase

import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.ProductInteractor
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId

/** The app's products, fetched through the pay SDK. */
public class ProductsUseCase internal constructor(private val interactor: ProductInteractor) {
    public fun getProducts(productIds: List<String>): Task<List<Product>> =
        interactor.getProducts(productIds.map(::ProductId))
}
