/*
 * Holds the types and view model behind the SBP payment screen. BindingId is Serializable so it
 * can travel in a fragment's Bundle. When constructed, the view model reads the controller's
 * billing target; for an application target it loads that app's purchase info on the io dispatcher
 * and, on main, moves the state from Idle to Application. The factory passes the binding and
 * purchase ids into each new view model.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.io.Serializable
import ru.rustore.sdk.pay.model.Description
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

/** The id of a saved SBP (fast payment system) binding. */
internal data class BindingId(val value: String) : Serializable

/** What is bought through an SBP binding: a one-off product or a subscription. */
internal sealed interface ProductInfo {
    val title: Description
    val icon: Url

    data class Product(override val title: Description, override val icon: Url) : ProductInfo

    data class Subscription(override val title: Description, override val icon: Url) : ProductInfo
}

internal data class ApplicationModel(val application: AttachmentLookup)

internal data class ProductModel(val product: ProductInfo)

/** The header of the SBP payment screen. */
internal sealed interface PurchaseWithSbpState {
    /**
     * Idle is the initial state, and the only one this view model gives any target other than an
     * application purchase.
     */
    object Idle : PurchaseWithSbpState

    data class Application(val model: ApplicationModel) : PurchaseWithSbpState

    data class Product(
        val model: ProductModel,
        val userData: UserInfo?,
        val isRustoreLogoHidden: Boolean,
    ) : PurchaseWithSbpState
}

/** Loads what the SBP payment screen shows for the current billing target. */
internal class PurchaseWithSbpViewModel(
    val bindingId: String,
    val purchaseId: PurchaseId,
) : ViewModel() {
    private val mutableState = MutableStateSubject<PurchaseWithSbpState>(PurchaseWithSbpState.Idle)
    val state = mutableState.asSubject()
    private var request: Disposable? = null

    /**
     * This runs at construction, so building the view model before the client exists throws
     * RuStorePayClientNotCreated.
     */
    init {
        val controller = PayClientHolder.serviceLocator?.payController
            ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
                "To get an instance of the RuStorePayClient, you must first initialize it"
            )
        // Only an application purchase carries its title and icon; other targets keep the sheet idle.
        val target = controller.purchaseGateway.purchaseSource.targetStore.target
        if (target is BillingTarget.ApplicationTarget) {
            // The request runs on io and is answered on main; only onSuccess changes the state, so
            // a failed load leaves the header Idle.
            request = Single.from(ApplicationPurchasesRequestProvider(target.packageName, loyaltyEnabled = true))
                .subscribeOn(Dispatchers.io)
                .flatMap(ApiRequestExecutor(controller.api))
                .map(ApplicationPurchaseParser)
                .observeOn(Dispatchers.main)
                .subscribe(
                    onSuccess = { mutableState.value = PurchaseWithSbpState.Application(ApplicationModel(it.applicationInfo)) },
                )
        }
    }

    /**
     * Disposing the load stops a late answer from writing state after the view model is cleared.
     */
    override fun onCleared() {
        request?.dispose()
        super.onCleared()
    }
}

internal class PurchaseWithSbpViewModelFactory(
    private val bindingId: String,
    private val purchaseId: PurchaseId,
) : ViewModelProvider.Factory {
    /**
     * Every create call returns a new PurchaseWithSbpViewModel with the same ids, whatever
     * modelClass asks for; the unchecked cast holds only for that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PurchaseWithSbpViewModel(bindingId, purchaseId) as T
}
