package ru.rustore.sdk.pay.internal

/**
 * The services that the pay screens use, built around one controller.
 */
internal class ServiceLocator(val payController: PayController) {
    private val cachedProductPurchase = CachedProductPurchaseDataSource()
    val productPurchaseRepository = ProductPurchaseRepository(
        ProductPurchaseNetworkDataSource(ProductPurchaseApi(payController.api)),
        cachedProductPurchase,
        PurchaseBrandingDataSource(),
        ProductPurchaseMapper(),
        ProductPurchaseErrorMapper(),
    )
    val purchaseInteractor = PurchaseInteractor(PurchaseRepository(PurchaseState(cachedProductPurchase)))
    val paymentResultRouter = PaymentResultRouter()
    val consentAnalytics = ConsentAnalytics()
    val paymentComponent = PaymentComponent(payController)
    val paymentAnalytics = PaymentAnalytics()
}
