/*
 * Builds the pay screens' objects once, in declaration order, around one PayController. Several of
 * them share state: one product purchase cache feeds three consumers, the controller's target
 * store backs both PaymentComponent and the active purchase storage, and paymentRepository uses a
 * holder created inside paymentComponent.
 */
package ru.rustore.sdk.pay.internal

import ru.ok.tracer.lite.TracerLite

/**
 * The services that the pay screens use, built around one controller.
 */
internal class ServiceLocator(val payController: PayController) {
    /**
     * A single cache instance is passed to the repository, PurchaseState and InvoiceRepository, so
     * all three see the same last product purchase.
     */
    private val cachedProductPurchase = CachedProductPurchaseDataSource()
    val productPurchaseRepository = ProductPurchaseRepository(
        ProductPurchaseNetworkDataSource(ProductPurchaseApi(payController.api)),
        cachedProductPurchase,
        PurchaseBrandingDataSource(),
        ProductPurchaseMapper(),
        ProductPurchaseErrorMapper(),
    )
    val paymentComponent = PaymentComponent(payController)
    /**
     * paymentRepository reads paymentComponent's holder, so paymentComponent must be initialised
     * before this line.
     */
    val paymentRepository = PaymentRepository(payController.api, paymentComponent.productPurchaseInteractor.repository.productPurchaseHolder)
    val purchaseInteractor = PurchaseInteractor(PurchaseRepository(PurchaseState(cachedProductPurchase)), paymentRepository)
    val purchaseEventRepository = PurchaseEventRepository(payController.resultHolder.resultStore.resultSource)
    val paymentResultRouter = PaymentResultRouter(PayNavigator(purchaseEventRepository))
    val consentAnalytics = ConsentAnalytics()
    val activePurchaseHolder = ActivePurchaseStateRepository(ActivePurchaseStorage(payController.purchaseGateway.purchaseSource.targetStore))
    val paymentMethodState = PaymentMethodState()
    val purchaseActionInteractor = PurchaseActionInteractor(paymentRepository)
    val invoiceRepository = InvoiceRepository(cachedProductPurchase)
    val productRepository = ProductRepository(ProductRemoteSource(ProductFetcher(payController.api)))
    val analyticsReporter = AnalyticsReporter(AnalyticsSender(), GeneralAnalyticsParametersFactory(payController.activityLauncher.context))
    val errorHandler = Logger2(TracerLite("ru.rustore.sdk.pay"))
    val paymentAnalytics = PaymentAnalytics()
}
