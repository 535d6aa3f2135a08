/*
 * Drives a payment sheet for updating a subscription. On construction it takes its collaborators
 * from the service locator in PayClientHolder, requests a subscription purchase for the active
 * update target and starts watching the payment method subject. The UI calls selectPaymentMethod
 * to change the chosen method and proceedPayment to act on it, and both read the current Content
 * state and log an analytics event. Card and SBP payments run asynchronously and are kept in
 * subscriptions so onCleared can dispose them, while the other methods only hand off to the
 * navigator. Errors go through handleError.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.ok.tracer.lite.crash.report.TracerCrashReportLite
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe
import ru.rustore.sdk.reactive.observable.subscribeOn
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.asSubject

internal class PaySheetViewModel : ViewModel() {

    internal val paymentRepository: PaymentRepository
    private val paymentProcessor: PurchaseEventRepository
    private val paymentMethodState: PaymentMethodState
    private val purchaseInteractor: PurchaseInteractor
    private val purchaseActionInteractor: PurchaseActionInteractor
    private val invoiceRepository: InvoiceRepository
    private val productRepository: ProductRepository
    private val analyticsReporter: AnalyticsReporter
    internal val paymentResultRouter: PaymentResultRouter
    private val errorHandler: Logger2

    /**
     * Starts as Loading. proceedPayment and selectPaymentMethod act only after something has
     * replaced it with PaySheetState.Content; until then they return without effect.
     */
    internal val state = MutableStateSubject<PaySheetState>(PaySheetState.Loading)
    internal val stateObservable = state.asSubject()
    /**
     * Holds every purchase and payment call started here so onCleared can dispose them. Nothing
     * here removes entries, so each card or SBP attempt adds one.
     */
    private val subscriptions = mutableListOf<Disposable>()
    private var updateSubscription: Disposable? = null

    init {
        // PayClientHolder must hold a service locator before this view model is built; otherwise
        // construction throws RuStorePayClientNotCreated.
        val locator = PayClientHolder.serviceLocator
            ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
                "To get an instance of the RuStorePayClient, you must first initialize it"
            )

        val productPurchaseRepository = locator.productPurchaseRepository
        paymentRepository = locator.paymentRepository
        val activePurchaseHolder = locator.activePurchaseHolder
        paymentProcessor = locator.purchaseEventRepository
        paymentMethodState = locator.paymentMethodState
        purchaseInteractor = locator.purchaseInteractor
        purchaseActionInteractor = locator.purchaseActionInteractor
        invoiceRepository = locator.invoiceRepository
        productRepository = locator.productRepository
        analyticsReporter = locator.analyticsReporter
        paymentResultRouter = locator.paymentResultRouter
        errorHandler = locator.errorHandler

        // Only an UpdateSubscriptionTarget is accepted. Any other target, or none, is reported as
        // RuStorePayInvalidActivePurchase through handleError and skips the purchase request.
        // State is still Loading at that point, so the published failure has all purchase fields
        // null.
        val purchase = activePurchaseHolder.storage.purchase.target as? BillingTarget.UpdateSubscriptionTarget
            ?: run {
                val exception = RuStorePaymentException.RuStorePayInvalidActivePurchase(
                    "No active update subscription purchase found"
                )
                TracerCrashReportLite.j(errorHandler.tracer, exception)
                handleError(exception)
                null
            }
        if (purchase != null) {
            // Requests a subscription purchase for the target's product with loyalty off and
            // chains the result through ProductPurchaseFlatMapper. The outcome is delivered on the
            // main dispatcher to handlers that receive this view model.
            val id = productPurchaseRepository
                .purchase(
                    params = ProductPurchaseParams(purchase.productId),
                    purchaseType = ProductPurchaseType.SUBSCRIPTION,
                    loyaltyEnabled = false,
                )
                .flatMap(ProductPurchaseFlatMapper(this))
                .observeOn(Dispatchers.main)
                .subscribe(
                    onSuccess = SubscribeSuccess(this),
                    onError = SubscribeErrorHandler(this)
                )
            subscriptions.add(
                id
            )
        }
        updateSubscription?.dispose()
        // Watches the payment method subject on the io dispatcher for the view model's lifetime,
        // so emissions from selectPaymentMethod reach StateObserver.
        updateSubscription = paymentMethodState.subject
            .observe()
            .subscribeOn(Dispatchers.io)
            .subscribe(
                onNext = StateObserver(this)
            )
    }

    /**
     * Disposes the method watch and every tracked payment call, so their handlers no longer act on
     * this view model after it is cleared.
     */
    override fun onCleared() {
        updateSubscription?.dispose()
        subscriptions.forEach { it.dispose() }
        super.onCleared()
    }

    fun proceedPayment() {
        // Without content and a selected method there is nothing to pay, so the call is ignored.
        val content = state.value as? PaySheetState.Content ?: return
        val method = content.selectedMethod ?: return
        val productPurchase = content.productPurchase

        val analyticsProductType = AnalyticsMapper.toAnalyticsProductType(productPurchase.productType)

        // Provider params are put first, so purchase params, purchaseId and method_type written
        // after them replace any provider entries with the same keys. selectedBankName is added
        // only for bank payments.
        analyticsReporter.eventLogger.logEvent(
            "PaySheetPaymentProceed",
            buildMap {
                putAll(analyticsReporter.paramsProvider.provide())
                AnalyticsParams.putPurchaseParams(
                    this,
                    "rustore_payment",
                    analyticsProductType.value,
                    productPurchase.invoiceId,
                    "invoiceId"
                )
                put("purchaseId", productPurchase.purchaseId.value)
                put("method_type", AnalyticsMapper.methodType(method))
                (method as? PaymentMethod.BankPayment)?.let { payment ->
                    put("selectedBankName", payment.bank.name)
                }
            }
        )

        // Only card and SBP payments are carried out here. The other supported methods open a
        // navigator screen and leave the state unchanged.
        when (method) {
            is PaymentMethod.CardPayment -> {
                // Switching to Loading first makes a repeated proceedPayment call return at the
                // Content check while this payment is in flight.
                state.value = PaySheetState.Loading
                val subscription = purchaseInteractor
                    .pay(productPurchase.purchaseId, productPurchase.invoiceId)
                    .observeOn(Dispatchers.main)
                    .subscribe(
                        onSuccess = PayProceedSuccess(this),
                        onError = PayProceedError(this)
                    )
                // Tracked so onCleared can dispose it if the view model goes away before the
                // payment finishes.
                subscriptions.add(subscription)
            }

            is PaymentMethod.RemoveBinding -> {
                paymentResultRouter.navigator.openBindingPayment(method.bindingId)
            }

            is PaymentMethod.InstalmentPayment -> {
                paymentResultRouter.navigator.openInstalments(productPurchase.purchaseId)
            }

            is PaymentMethod.BankPayment -> {
                paymentResultRouter.navigator.openBank(method.bindingId, productPurchase.purchaseId)
            }

            is PaymentMethod.ExternalPayment -> {
                paymentResultRouter.navigator.openExternalPayment(productPurchase.purchaseId)
            }

            is PaymentMethod.SbpPayment -> {
                // Uses the same Loading guard as the card branch but pays through
                // purchaseActionInteractor.
                state.value = PaySheetState.Loading
                val subscription = purchaseActionInteractor
                    .pay(purchaseId = productPurchase.purchaseId, invoiceId = productPurchase.invoiceId)
                    .observeOn(Dispatchers.main)
                    .subscribe(
                        onSuccess = UnbindSuccess(this),
                        onError = UnbindError(this)
                    )
                subscriptions.add(subscription)
            }

            is PaymentMethod.CashPayment -> {
                paymentResultRouter.navigator.openCash(productPurchase.purchaseId)
            }

            is PaymentMethod.OtherPayment,
            is PaymentMethod.UnsupportedPayment -> {
                // State is still Content here, so the failure published by handleError carries
                // this purchase's IDs, type and quantity.
                val exception = RuStorePaymentException.RuStorePaymentCommonException(
                    "Unsupported payment method: $method"
                )
                TracerCrashReportLite.j(errorHandler.tracer, exception)
                handleError(exception)
            }
        }
    }

    fun selectPaymentMethod(method: PaymentMethod) {
        val state = state.value as? PaySheetState.Content ?: return
        // The method is stored and emitted only when it differs from the stored selection, so
        // re-choosing the current method does not notify subject observers. The content and
        // analytics below are updated either way.
        if (paymentMethodState.selected != method) {
            paymentMethodState.selected = method
            paymentMethodState.subject.emit(method)
        }
        // Sets selected on exactly the entries whose paymentMethod equals the chosen one and
        // clears it on all others. For example, choosing the second of three methods gives false,
        // true, false.
        val methods = state.methods.map {
            it.copy(selected = it.paymentMethod == method)
        }
        val productPurchase = state.productPurchase
        val iconUrl = state.productImageUrl
        val productTitle = state.productTitle
        // Rebuilds the content with the same purchase, image URL and title, so only the method
        // list and selected method change.
        this.state.value = PaySheetState.Content(productPurchase, methods, method, iconUrl, productTitle)
        val analyticsProductType = AnalyticsMapper.toAnalyticsProductType(productPurchase.productType)
        // Logs the selection with the same key layout and override order as the proceed event.
        analyticsReporter.eventLogger.logEvent(
            "PaySheetPaymentMethodSelect",
            buildMap {
                putAll(analyticsReporter.paramsProvider.provide())
                AnalyticsParams.putPurchaseParams(
                    this,
                    "rustore_payment",
                    analyticsProductType.value,
                    productPurchase.invoiceId,
                    "invoiceId"
                )
                put("purchaseId", productPurchase.purchaseId.value)
                put("method_type", AnalyticsMapper.methodType(method))
                (method as? PaymentMethod.BankPayment)?.let { payment ->
                    put("selectedBankName", payment.bank.name)
                }
            }
        )
    }

    // A URL error opens that URL; any other error is published as the purchase result.
    fun handleError(exception: Throwable) {
        (exception as? PaymentUrlException)?.let { urlException ->
            paymentResultRouter.navigator.openUrl(urlException.url)
            return
        }

        // When state is not Content, for example Loading during init, every purchase field of the
        // published failure is null and only the throwable is set.
        val state = state.value as? PaySheetState.Content
        paymentResultRouter.navigator.publish(
            PurchaseResult.Failure.Completed(
                orderId = state?.productPurchase?.orderId,
                purchaseId = state?.productPurchase?.purchaseId,
                productId = state?.productPurchase?.productId,
                invoiceId = state?.productPurchase?.invoiceId,
                quantity = state?.productPurchase?.details?.quantity,
                purchaseType = state?.productPurchase?.purchaseType,
                isSubscription = state?.productPurchase?.isSubscription,
                productType = state?.productPurchase?.productType,
                throwable = exception
            ),
            closeScreen = false
        )
    }
}
