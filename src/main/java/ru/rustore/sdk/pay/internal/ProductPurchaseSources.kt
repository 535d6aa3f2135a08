/*
 * Groups the network, cache and branding sources with the purchase and error mappers, as plain
 * read-only holders passed together.
 */
package ru.rustore.sdk.pay.internal

internal class ProductPurchaseSources(
    val networkDataSource: PurchaseNetworkDataSource,
    val cachedDataSource: CachedProductPurchaseDataSource,
    val purchaseBrandingDataSource: PurchaseBrandingDataSource,
    val productPurchaseMapper: ProductPurchaseMapper,
    val productPurchaseErrorMapper: ProductPurchaseErrorMapper,
)
