/*
 * Runs a purchase on screen. onCreate applies the requested theme, registers the activity with the
 * navigator and, by the controller's billing target, either loads the application's purchase off
 * the main thread or shows the pay sheet. onNewIntent rechecks a loaded purchase's status when the
 * user comes back. Each outcome goes through publish, which emits a PurchaseResult on the
 * controller's result subject and finishes.
 */
package ru.rustore.sdk.pay.internal.presentation.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.ApiRequestExecutor
import ru.rustore.sdk.pay.internal.ApplicationPurchase
import ru.rustore.sdk.pay.internal.ApplicationPurchaseParser
import ru.rustore.sdk.pay.internal.ApplicationPurchasesRequestProvider
import ru.rustore.sdk.pay.internal.BillingTarget
import ru.rustore.sdk.pay.internal.PayClientHolder
import ru.rustore.sdk.pay.internal.PayController
import ru.rustore.sdk.pay.internal.PaySheetFragment
import ru.rustore.sdk.pay.internal.PurchaseResult
import ru.rustore.sdk.pay.internal.purchaseStatus
import ru.rustore.sdk.pay.model.ApplicationPurchaseStatus
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn

/**
 * Hosts the pay screens for the controller's billing target and publishes how the purchase ended:
 * paid, cancelled with Back, or failed. It closes once the result is out.
 */
internal class PayActivity : AppCompatActivity() {

    /**
     * Kept from onCreate so onNewIntent and publish use the same controller; when it is null,
     * publish emits nothing but still finishes.
     */
    private var controller: PayController? = null
    /**
     * Set by onApplicationPurchase; until then Back reports Cancelled with a null id, errors carry
     * no ids and onNewIntent returns at once.
     */
    private var purchase: ApplicationPurchase? = null
    private var subscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so setTheme covers the views inflated afterwards; a missing
        // or other extra keeps the manifest theme.
        val theme = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra(SDK_THEME_TAG, SdkTheme::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(SDK_THEME_TAG) as? SdkTheme
        }
        if (theme == SdkTheme.LIGHT) setTheme(R.style.SdkPay_Light)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sdk_pay_activity)
        // Back does not just close: it reports a cancellation with the loaded purchase id, if any,
        // and publish finishes the activity.
        onBackPressedDispatcher.addCallback(this) {
            publish(PurchaseResult.Cancelled(purchase?.purchaseId))
        }
        // onDestroy clears this link only while it still points here, so a newer instance stays
        // registered.
        PayClientHolder.serviceLocator?.paymentResultRouter?.navigator?.activity = this
        val controller = PayClientHolder.serviceLocator?.payController
        this.controller = controller
        // No controller, or a target of any other type, ends at once as a failure carrying
        // RuStorePayInvalidActivePurchase.
        when (val target = controller?.purchaseGateway?.purchaseSource?.targetStore?.target) {
            is BillingTarget.ApplicationTarget -> {
                // Subscribed on an io thread and delivered on main, where the callbacks touch
                // fields and views; unlike the sheet branch this reruns on every onCreate.
                subscription = Single.from(ApplicationPurchasesRequestProvider(target.packageName, loyaltyEnabled = true))
                    .subscribeOn(Dispatchers.io)
                    .flatMap(ApiRequestExecutor(controller.api))
                    .map(ApplicationPurchaseParser)
                    .observeOn(Dispatchers.main)
                    .subscribe(onSuccess = ::onApplicationPurchase, onError = ::onError)
            }
            // A subscription update is chosen and paid on the pay sheet.
            is BillingTarget.UpdateSubscriptionTarget -> if (savedInstanceState == null) {
                // Only on first creation: after recreation the fragment manager restores the sheet
                // itself, and another add would stack a second one.
                supportFragmentManager.beginTransaction().add(R.id.sdk_pay_pay_container, PaySheetFragment()).commit()
            }
            else -> onError(RuStorePaymentException.RuStorePayInvalidActivePurchase())
        }
    }

    /** Back from paying outside the app: the open purchase ends as the payment service answers for it. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val purchase = purchase ?: return
        val api = controller?.api ?: return
        subscription?.dispose()
        subscription = purchaseStatus(api, purchase.purchaseId).subscribe(
            onSuccess = {
                when (ApplicationPurchaseStatus.valueOf(it)) {
                    ApplicationPurchaseStatus.PAID -> publish(PurchaseResult.Success(purchase.purchaseId, purchase.invoiceId))
                    ApplicationPurchaseStatus.CANCELLED -> publish(PurchaseResult.Cancelled(purchase.purchaseId))
                    // Not paid yet: the screen keeps waiting.
                    ApplicationPurchaseStatus.CREATED -> Unit
                }
            },
            onError = ::onError,
        )
    }

    override fun onDestroy() {
        subscription?.dispose()
        PayClientHolder.serviceLocator?.paymentResultRouter?.navigator?.let { if (it.activity === this) it.activity = null }
        super.onDestroy()
    }

    /** A paid purchase ends here; otherwise the sheet waits for the payment. */
    private fun onApplicationPurchase(purchase: ApplicationPurchase) {
        // Stored first so Back, onError and onNewIntent can name this purchase; the app-purchase
        // repository's holder gets the same object.
        this.purchase = purchase
        PayClientHolder.serviceLocator?.paymentComponent?.appPurchaseInteractor?.repository?.appPurchaseHolder?.purchase = purchase
        if (purchase.status == ApplicationPurchaseStatus.PAID) {
            publish(PurchaseResult.Success(purchase.purchaseId, purchase.invoiceId))
        } else {
            // Any other status shows the progress content and waits for onNewIntent to bring the
            // final status.
            findViewById<View>(R.id.sdk_pay_progress_content)?.visibility = View.VISIBLE
        }
    }

    /**
     * Carries only what this screen knows: purchase id, invoice id and type once a purchase is
     * loaded, otherwise nulls.
     */
    private fun onError(error: Throwable) {
        publish(
            PurchaseResult.Failure.Completed(
                orderId = null,
                purchaseId = purchase?.purchaseId,
                productId = null,
                invoiceId = purchase?.invoiceId,
                quantity = null,
                purchaseType = purchase?.purchaseType,
                isSubscription = false,
                productType = null,
                throwable = error,
            )
        )
    }

    /**
     * Emits before finishing, so observers of the result subject learn the outcome as the screen
     * closes.
     */
    private fun publish(result: PurchaseResult) {
        controller?.resultHolder?.resultStore?.resultSource?.resultSubject?.emit(result)
        finish()
    }

    private companion object {
        const val SDK_THEME_TAG = "SDK_THEME_TAG"
    }
}
