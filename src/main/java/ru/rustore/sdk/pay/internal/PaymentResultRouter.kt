package ru.rustore.sdk.pay.internal

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.core.os.bundleOf
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.Url

/** Opens the pay screens inside the pay activity that is showing. */
internal class PaymentResultRouter(val navigator: PayNavigator)

internal class PayNavigator(private val events: PurchaseEventRepository) {
    /** The pay activity on screen; PayActivity sets and clears it. */
    @Volatile
    var activity: FragmentActivity? = null

    fun fragmentManager(): FragmentManager? = activity?.supportFragmentManager

    fun openPspConsent(consentStatus: ConsentStatus, purchaseId: PurchaseId) {
        open(PspConsentFragment(), bundleOf("consentStatus" to consentStatus, "purchaseId" to purchaseId))
    }

    /** A bank's app through its SBP binding. */
    fun openBank(bindingId: BindingId, purchaseId: PurchaseId) {
        open(PurchaseWithSbpFragment(), bundleOf("bindingId" to bindingId, "purchaseId" to purchaseId))
    }

    /** Payment with the saved card of this binding. */
    fun openBindingPayment(bindingId: String) {
        open(PurchaseWithSavedCardFragment(), bundleOf("bindingIdKey" to bindingId))
    }

    /** Opens the provider's offer in a browser. */
    fun openOffer() {
        val activity = activity ?: return
        openUrl(Url(activity.getString(R.string.sdk_pay_offer_url)))
    }

    fun openInstalments(purchaseId: PurchaseId) = openPaymentPage("instalments", purchaseId)

    fun openExternalPayment(purchaseId: PurchaseId) = openPaymentPage("external", purchaseId)

    fun openCash(purchaseId: PurchaseId) = openPaymentPage("cash", purchaseId)

    /** Methods without a screen of their own are paid on the provider's payment page. */
    private fun openPaymentPage(method: String, purchaseId: PurchaseId) {
        val activity = activity ?: return
        val page = Uri.parse(activity.getString(R.string.sdk_pay_payment_page_url)).buildUpon()
            .appendQueryParameter("purchaseId", purchaseId.value)
            .appendQueryParameter("method", method)
        openUrl(Url(page.build().toString()))
    }

    fun openUrl(url: Url) {
        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.value)))
    }

    /** Publishes how the purchase ended, closing the pay screens if asked; a failure left open shows its error. */
    fun publish(result: PurchaseResult, closeScreen: Boolean) {
        events.resultSource.resultSubject.emit(result)
        val activity = activity ?: return
        if (closeScreen) {
            activity.finish()
        } else if (result is PurchaseResult.Failure.Completed) {
            activity.findViewById<android.view.View>(R.id.sdk_pay_pay_container)
                ?.showErrorSnackbar(result.throwable.message ?: result.throwable.javaClass.simpleName)
        }
    }

    private fun open(fragment: Fragment, args: android.os.Bundle) {
        val manager = fragmentManager() ?: return
        fragment.arguments = args
        manager.beginTransaction()
            .replace(R.id.sdk_pay_pay_container, fragment, fragment.javaClass.simpleName)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }
}
