/*
 * Backs the screen where the user grants or denies consent to the payment service provider's
 * offer. ConsentViewModel takes its collaborators from the ServiceLocator in PayClientHolder, so
 * the pay client must have started before the factory builds it. A status change first shows
 * Loading and posts the status to the purchase's consent endpoint on the io dispatcher. Back on
 * main it either stores the status and shows Content, or shows Error with the status that failed.
 * ConsentViewModelFactory passes the starting status and purchase id through unchanged.
 */
package ru.rustore.sdk.pay.internal

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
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
import ru.rustore.sdk.reactive.subject.asSubject

/** The user's consent to the payment service provider's offer. */
internal enum class ConsentStatus { GRANTED, DENIED }

/** What the consent screen shows. */
internal sealed interface ConsentState {
    object Content : ConsentState
    object Loading : ConsentState
    /**
     * Carries the status that was being sent, not the one in force; the stored one stays in
     * consentStatus.
     */
    data class Error(val consentStatus: ConsentStatus) : ConsentState
}

/** Sends consent decisions to the analytics log. */
internal class ConsentAnalytics {
    fun trackConsent(status: ConsentStatus, paymentSource: String, invoiceId: InvoiceId?, purchaseId: PurchaseId) {
        // The invoice id is optional and logs as null when absent.
        Log.i(TAG, "PspConsent status=$status source=$paymentSource invoiceId=${invoiceId?.value} purchaseId=${purchaseId.value}")
    }

    private companion object {
        const val TAG = "PaymentAnalytics"
    }
}

/** The purchase being paid, as the last product purchase request left it. */
internal class PurchaseState(private val cache: CachedProductPurchaseDataSource) {
    /**
     * Read from the cache on every access, so it follows whatever the cache holds at that moment
     * and may be null.
     */
    val purchase: ProductPurchaseResult? get() = cache.productPurchase
}

internal class PurchaseRepository(val state: PurchaseState)

internal class PurchaseInteractor(val repository: PurchaseRepository, private val payments: PaymentRepository) {
    /** Asks the payment service for the page where a new card pays the invoice. */
    fun pay(purchaseId: PurchaseId, invoiceId: InvoiceId): Single<Url> =
        payments.post(purchaseId, "pay", JSONObject().put("invoiceId", invoiceId.value))
            .map { Url(it.getString("paymentUrl")) }
}

/** Keeps or changes the consent given for one purchase, on the payment service. */
internal class ConsentViewModel(
    consentStatus: ConsentStatus,
    val purchaseId: PurchaseId,
) : ViewModel() {
    /**
     * Construction throws when no locator is stored, so this view model cannot exist before
     * PayInitializer.start has run.
     */
    private val locator = PayClientHolder.serviceLocator
        ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
            "To get an instance of the RuStorePayClient, you must first initialize it"
        )
    val analytics = locator.consentAnalytics
    val purchaseInteractor = locator.purchaseInteractor
    val router = locator.paymentResultRouter

    /**
     * Starts as the factory's value and changes only after the service accepts a new status.
     */
    var consentStatus: ConsentStatus = consentStatus
        private set
    val state = MutableStateSubject<ConsentState>(ConsentState.Content)
    val stateObservable = state.asSubject()
    private var request: Disposable? = null

    /** The kind of purchase being paid, as analytics names it. */
    fun paymentSource(): String = when (locator.payController.purchaseGateway.purchaseSource.targetStore.target) {
        is BillingTarget.ApplicationTarget -> "application"
        is BillingTarget.ProductTarget -> "product"
        is BillingTarget.UpdateSubscriptionTarget -> "subscription"
        // A target that was never set, or was cleared, is reported as none.
        null -> "none"
    }

    fun openOffer() {
        router.navigator.openOffer()
    }

    /** Loading while the service stores the status; Content once stored, Error(status) on failure. */
    fun updateConsent(status: ConsentStatus) {
        state.value = ConsentState.Loading
        // Dropping the earlier request means a second quick change cannot let an older answer
        // overwrite the newer status or state.
        request?.dispose()
        // The cast widens the value to ApiRequest so ApiRequestExecutor, a function of ApiRequest,
        // fits flatMap; building inside Single.from also moves this work onto the io dispatcher.
        request = Single.from {
            ApiRequest.ApiRequestData(
                "api/v1/purchases/${purchaseId.value}/consent",
                JSONObject().put("consentStatus", status.name).toString(),
            ) as ApiRequest
        }
            .subscribeOn(Dispatchers.io)
            .flatMap(ApiRequestExecutor(locator.payController.api))
            .observeOn(Dispatchers.main)
            .subscribe(
                onSuccess = {
                    consentStatus = status
                    state.value = ConsentState.Content
                },
                onError = { state.value = ConsentState.Error(status) },
            )
    }

    /**
     * Disposing here keeps a pending request from writing state after the screen has gone.
     */
    override fun onCleared() {
        request?.dispose()
        super.onCleared()
    }
}

internal class ConsentViewModelFactory(
    private val consentStatus: ConsentStatus,
    private val purchaseId: PurchaseId,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ConsentViewModel(consentStatus, purchaseId) as T
}
