/*
 * Runs a product purchase as one reactive chain. It builds the request, executes it with the API
 * client, and parses the response. It then stores the response's branding, maps the response to a
 * domain purchase and caches that purchase. Any failure goes through the error mapper.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.doOnSuccess
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.mapError
import ru.rustore.sdk.reactive.single.subscribeOn

internal class ProductPurchaseRepository(
    private val networkDataSource: ProductPurchaseNetworkDataSource,
    private val cachedDataSource: CachedProductPurchaseDataSource,
    private val purchaseBrandingDataSource: PurchaseBrandingDataSource,
    private val productPurchaseMapper: ProductPurchaseMapper,
    private val productPurchaseErrorMapper: ProductPurchaseErrorMapper,
) {

    fun purchase(
        params: ProductPurchaseParams,
        purchaseType: ProductPurchaseType,
        loyaltyEnabled: Boolean,
    ): Single<ProductPurchaseResult> {
        // The same api object supplies both the request builder and the client that executes the
        // request.
        val api = networkDataSource.api
        return Single
            .from(
                ProductPurchaseRequestProvider(
                    api,
                    params,
                    purchaseType,
                    loyaltyEnabled
                )
            )
            .subscribeOn(Dispatchers.io)
            .flatMap(ApiRequestExecutor(api.apiClient))
            .map(ProductPurchaseResponseParser(networkDataSource))
            .doOnSuccess { dto ->
                purchaseBrandingDataSource.purchaseBranding =
                    PurchaseBranding(dto.branding.value)
            }
            .map { dto -> productPurchaseMapper.map(dto) }
            .doOnSuccess { productPurchase -> cachedDataSource.productPurchase = productPurchase }
            .mapError { error -> productPurchaseErrorMapper.map(error) }
    }
}
