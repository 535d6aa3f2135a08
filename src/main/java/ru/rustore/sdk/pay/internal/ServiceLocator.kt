package ru.rustore.sdk.pay.internal

/**
 * The services that the pay screens use, built around one controller.
 */
internal class ServiceLocator(val payController: PayController) {
    val productPurchaseRepository = ProductPurchaseRepository(
        ProductPurchaseNetworkDataSource(ProductPurchaseApi(payController.api)),
        CachedProductPurchaseDataSource(),
        PurchaseBrandingDataSource(),
        ProductPurchaseMapper(),
        ProductPurchaseErrorMapper(),
    )
}
