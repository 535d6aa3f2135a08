package ru.rustore.sdk.pay.internal

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.core.os.bundleOf
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.PurchaseId

/** Opens the pay screens inside the pay activity that is showing. */
internal class PaymentResultRouter(val navigator: PayNavigator = PayNavigator())

internal class PayNavigator {
    /** The pay activity on screen; PayActivity sets and clears it. */
    @Volatile
    var activity: FragmentActivity? = null

    fun fragmentManager(): FragmentManager? = activity?.supportFragmentManager

    fun openPspConsent(consentStatus: ConsentStatus, purchaseId: PurchaseId) {
        open(PspConsentFragment(), bundleOf("consentStatus" to consentStatus, "purchaseId" to purchaseId))
    }

    fun openSbpPayment(bindingId: BindingId, purchaseId: PurchaseId) {
        open(PurchaseWithSbpFragment(), bundleOf("bindingId" to bindingId, "purchaseId" to purchaseId))
    }

    fun openSavedCardPayment(bindingId: String) {
        open(PurchaseWithSavedCardFragment(), bundleOf("bindingIdKey" to bindingId))
    }

    /** Opens the provider's offer in a browser. */
    fun openOffer() {
        val activity = activity ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.sdk_pay_offer_url))))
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
