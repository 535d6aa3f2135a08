/*
 * Pays a purchase with a saved card through a web payment page and publishes how it ended.
 * startPayment records the action, asks the pay endpoint for the page URL on the io dispatcher,
 * and on main puts the URL into a state chosen by purchase kind and billing target.
 * proceedPostMessage must come after that call: it reads the page's final message and, on success,
 * asks purchaseStatus before publishing Success. handleError sets Failed and publishes a
 * Failure.Completed to the controller's result subject, and one request field holds whichever call
 * is in flight.
 */
package ru.rustore.sdk.pay.internal

import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.json.JSONObject
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn
import ru.rustore.sdk.reactive.subject.MutableStateSubject

/** What a saved-card payment pays for. */
internal sealed interface PaymentAction {
    /**
     * Application and product payments are separate branches, so stateFor and publishFailure can
     * tell which purchase type carries the ids.
     */
    sealed interface ApplicationAction : PaymentAction {
        data class Pay(val purchase: ApplicationPurchase) : ApplicationAction
    }

    sealed interface ProductAction : PaymentAction {
        data class Pay(val purchase: ProductPurchase) : ProductAction
    }
}

internal class BillingTargetRepository(val billingTargetHolder: BillingTargetStore)
internal class BillingTargetInteractor(val repository: BillingTargetRepository)
internal class AppPurchaseHolder {
    @Volatile var purchase: ApplicationPurchase? = null

    fun savePurchase(purchase: ApplicationPurchase) {
        this.purchase = purchase
    }
}

/** The name PurchaseTypeUpdater gives the application purchase holder. */
internal typealias ConfigRepository = AppPurchaseHolder
internal class AppPurchaseRepository(val appPurchaseHolder: AppPurchaseHolder)
internal class AppPurchaseInteractor(val repository: AppPurchaseRepository)
internal class ProductPurchaseHolder { @Volatile var purchase: ProductPurchase? = null }
internal class ProductPurchaseHolderRepository(val productPurchaseHolder: ProductPurchaseHolder)
internal class ProductPurchaseInteractor(val repository: ProductPurchaseHolderRepository)

/** The purchases that the payment screens pay, by billing target. */
internal class PaymentComponent(controller: PayController) {
    /**
     * This interactor wraps the controller's own target store, so stateFor reads the same target
     * that the purchase flow set on the controller.
     */
    val billingTargetInteractor = BillingTargetInteractor(BillingTargetRepository(controller.purchaseGateway.purchaseSource.targetStore))
    /**
     * Each PaymentComponent builds fresh, empty purchase holders, so two components never share a
     * saved purchase.
     */
    val appPurchaseInteractor = AppPurchaseInteractor(AppPurchaseRepository(AppPurchaseHolder()))
    val productPurchaseInteractor = ProductPurchaseInteractor(ProductPurchaseHolderRepository(ProductPurchaseHolder()))
}

/** Hands the payment page's messages (window.Android.postMessage) to the view model. */
internal class JsBridge(private val onMessage: (String) -> Unit) {
    @JavascriptInterface
    fun postMessage(message: String) = onMessage(message)
}

/** Keeps the payment page inside its web view. */
internal class PaymentWebViewClient(
    private val webView: WebView,
    private val fragment: Fragment,
) : WebViewClient() {
    /**
     * It returns true, stopping the load, once the fragment is detached or the call comes from
     * another web view; otherwise it returns false and the page navigates inside this web view.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = !fragment.isAdded || view !== webView
}

/** Asks the payment service how a purchase stands ("PAID", "CREATED" or "CANCELLED"); answered on the main thread. */
internal fun purchaseStatus(api: HttpClientConfig, purchaseId: PurchaseId): Single<String> =
    Single.from { ApiRequest.Request("api/v1/purchases/${purchaseId.value}", emptyMap(), null) as ApiRequest }
        .subscribeOn(Dispatchers.io)
        .flatMap(ApiRequestExecutor(api))
        .map { it.getString("status") }
        .observeOn(Dispatchers.main)

/** Pays a purchase with a saved card on the payment page, and publishes how it ended. */
internal class PaymentViewModel : ViewModel(), PayErrorHandler {
    // The locator is resolved when the view model is built, so creating the view model before the
    // client is initialised throws instead of holding a null locator.
    private val locator = PayClientHolder.serviceLocator
        ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
            "To get an instance of the RuStorePayClient, you must first initialize it"
        )
    val component = locator.paymentComponent
    // The state starts Idle, becomes a page state after startPayment succeeds, and becomes Failed
    // on errors.
    val stateSubject = MutableStateSubject<PaymentState>(PaymentState.IdleState)
    // startPayment sets this action; proceedPostMessage and publishFailure take the purchase ids
    // from it, and while it is null a page message is ignored.
    private var action: PaymentAction? = null
    // This holds the single request in flight; each new request disposes the previous one, so a
    // late answer can't overwrite the newer state.
    private var request: Disposable? = null

    /** Asks the service for the payment page of this purchase and binding; the page's URL goes into the state. */
    fun startPayment(purchaseId: PurchaseId, bindingId: String, purchaseOrder: PaymentAction, invoiceId: InvoiceId) {
        // The action is stored before the request starts, so a failure of the request itself is
        // published with this purchase's ids.
        action = purchaseOrder
        request?.dispose()
        // The request is built inside Single.from, so with subscribeOn(io) it is created on the io
        // dispatcher at subscription time.
        request = Single.from {
            ApiRequest.ApiRequestData(
                "api/v1/purchases/${purchaseId.value}/pay",
                JSONObject().put("invoiceId", invoiceId.value).put("bindingId", bindingId).toString(),
            ) as ApiRequest
        }
            .subscribeOn(Dispatchers.io)
            .flatMap(ApiRequestExecutor(locator.payController.api))
            .observeOn(Dispatchers.main)
            .subscribe(
                onSuccess = { stateSubject.value = stateFor(purchaseOrder, Url(it.getString("paymentUrl"))) },
                onError = PaymentErrorHandler(
                    { stateSubject.value = it }, PaymentState.Failed, { publishFailure(RuStorePaymentException.RuStorePaymentCommonException("Payment failed")) },
                    locator.paymentAnalytics, ErrorSource.APPLICATION, invoiceId,
                ),
            )
    }

    // For a product, an UpdateSubscriptionTarget selects UpdateSubscription; any other target,
    // null included, selects a plain Product with no user and white label off. An application
    // payment ignores the target.
    private fun stateFor(action: PaymentAction, url: Url): PaymentState = when (action) {
        is PaymentAction.ApplicationAction.Pay -> PaymentState.Application(url, action.purchase)
        is PaymentAction.ProductAction.Pay -> when (component.billingTargetInteractor.repository.billingTargetHolder.target) {
            is BillingTarget.UpdateSubscriptionTarget -> PaymentState.UpdateSubscription(url, action.purchase)
            else -> PaymentState.Product(url, action.purchase, null, whiteLabelEnabled = false)
        }
    }

    /** The payment page reports {"status": "success"} or another status when it ends; a success is the payment service's to confirm. */
    fun proceedPostMessage(message: String) {
        // A message that isn't JSON yields null, and one without a status yields an empty string;
        // both are treated as a non-success.
        val status = runCatching { JSONObject(message).optString("status") }.getOrNull()
        val (purchaseId, invoiceId) = when (val action = action) {
            is PaymentAction.ApplicationAction.Pay -> action.purchase.purchaseId to action.purchase.invoiceId
            is PaymentAction.ProductAction.Pay -> action.purchase.purchaseId to action.purchase.invoiceId
            // When startPayment hasn't run, the message is dropped and the state is left
            // unchanged.
            null -> return
        }
        // A page success alone doesn't end the purchase: only a service status of "PAID" publishes
        // Success. For example, "CREATED" fails with an error that names that status.
        if (status == "success") {
            request?.dispose()
            request = purchaseStatus(locator.payController.api, purchaseId).subscribe(
                onSuccess = {
                    if (it == "PAID") publish(PurchaseResult.Success(purchaseId, invoiceId))
                    else handleError(RuStorePaymentException.RuStorePaymentCommonException("The payment service reports the purchase $it"))
                },
                onError = ::handleError,
            )
        } else {
            // Any other status, for example {"status":"fail"}, fails with the raw message in the
            // error text.
            handleError(RuStorePaymentException.RuStorePaymentCommonException("Payment page reported: $message"))
        }
    }

    // Both the status query and the page's non-success use this method, which sets Failed before
    // the failure is published.
    override fun handleError(error: Throwable) {
        stateSubject.value = PaymentState.Failed
        publishFailure(error)
    }

    private fun publishFailure(error: Throwable) {
        // At most one of app and product is non-null; with no action, both are null and the
        // failure carries no ids. Only an application purchase supplies purchaseType.
        val app = (action as? PaymentAction.ApplicationAction.Pay)?.purchase
        val product = (action as? PaymentAction.ProductAction.Pay)?.purchase
        publish(
            PurchaseResult.Failure.Completed(
                orderId = null,
                purchaseId = app?.purchaseId ?: product?.purchaseId,
                productId = null,
                invoiceId = app?.invoiceId ?: product?.invoiceId,
                quantity = null,
                purchaseType = app?.purchaseType,
                isSubscription = null,
                productType = null,
                throwable = error,
            )
        )
    }

    // The result goes to the subject that the controller's result holder shares, so whoever waits
    // on the purchase receives it.
    private fun publish(result: PurchaseResult) {
        locator.payController.resultHolder.resultStore.resultSource.resultSubject.emit(result)
    }

    // The pending request is disposed so its callbacks don't change state after the view model is
    // cleared.
    override fun onCleared() {
        request?.dispose()
        super.onCleared()
    }
}
