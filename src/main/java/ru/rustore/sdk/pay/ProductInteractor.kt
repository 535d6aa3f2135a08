/*
 * Fetches products by id. getProducts goes from the controller through the repository and its
 * remote source to the fetcher. It builds a Single that runs ProductFetchAction on the io
 * dispatcher, then applies fetch mapping, filtering, list mapping and conversion, and exposes the
 * result as a Task.
 */
package ru.rustore.sdk.pay

import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.internal.ProductController
import ru.rustore.sdk.pay.internal.ProductFetchAction
import ru.rustore.sdk.pay.internal.ProductFetchMapper
import ru.rustore.sdk.pay.internal.ProductFilter
import ru.rustore.sdk.pay.internal.ProductListConverter
import ru.rustore.sdk.pay.internal.ProductListMapper
import ru.rustore.sdk.pay.internal.singleToTask
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.subscribeOn

/**
 * Интерактор для получения списка продуктов
 */
class ProductInteractor(private val controller: ProductController) {
    /**
     * Получение списка продуктов
     * @param productsId список идентификаторов продуктов
     */
    fun getProducts(productsId: List<ProductId>): Task<List<Product>> =
        controller
            .run {
                val productRepository = productService.productRepository
                val productRemoteSource = productRepository.productRemoteSource
                productRemoteSource.productFetcher
                    .run {
                        // The inner run makes the fetcher the receiver, so ProductFetchAction,
                        // ProductFetchMapper and ProductFilter all receive the fetcher, while the
                        // last two stages get the remote source and the repository.
                        Single.from(ProductFetchAction(this, productsId))
                            .subscribeOn(Dispatchers.io)
                            .map(ProductFetchMapper(this))
                            .flatMap(ProductFilter(this))
                            .map(ProductListMapper(productRemoteSource))
                            .map(ProductListConverter(productRepository))
                    }
            }
            .let { it.singleToTask() }

}
