/*
 * Drives the pay sheet of a subscription update inside PayActivity. BillingService holds a
 * SUBSCRIPTION product sub-1 and whatever payment methods a test passes. A PayController is
 * started and given an UpdateSubscriptionTarget, and every PurchaseResult it publishes is
 * collected. Tests then click method rows and the proceed button and check one of three outcomes.
 * These are the fragment in the pay container, the external page started, or the failure published
 * and reported to TracerCrashReportLite. BillingService state is shared, so the Before hook
 * restores sub-1 and clears methods and consent.
 */
package ru.rustore.sdk.pay.internal

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.ok.tracer.lite.crash.report.TracerCrashReportLite
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.observable.subscribe

@RunWith(RobolectricTestRunner::class)
class PaySheetFragmentTest {

    /**
     * Collects results from the controller's result subject, in a fresh list for each test
     * instance.
     */
    private val results = mutableListOf<PurchaseResult>()

    @Before
    fun service() {
        // Re-added before every test because one test removes it.
        BillingService.catalogue["sub-1"] = JSONObject()
            .put("type", "SUBSCRIPTION").put("title", "Premium").put("imageUrl", "")
        BillingService.paymentMethods.clear()
        BillingService.pspConsentStatus = null
    }

    /** The pay sheet of a subscription update, as PayActivity opens it, with these methods offered. */
    private fun sheet(vararg methods: JSONObject): PayActivity {
        // The methods must be in place before the activity is built below, since the sheet is
        // idled to its loaded state right afterwards.
        BillingService.paymentMethods.addAll(methods)
        val app = RuntimeEnvironment.getApplication()
        val controller = PayController(app)
        // Starting the initializer is what makes PayClientHolder.serviceLocator available, and
        // later tests read it back.
        controller.initializer.start()
        controller.purchaseGateway.purchaseSource.targetStore.target = BillingTarget.UpdateSubscriptionTarget(ProductId("sub-1"))
        // Subscribed before the activity exists, so failures published while the sheet loads are
        // collected too, as the refused-purchase test needs.
        controller.resultHolder.resultStore.resultSource.resultSubject.observe().subscribe(onNext = { results += it })
        // Built from a bare intent with no extras, because the target set above already says what
        // is bought.
        val activity = Robolectric.buildActivity(PayActivity::class.java, Intent(app, PayActivity::class.java)).setup().get()
        idle()
        return activity
    }

    /**
     * Fifty rounds of looper idling with 5 ms sleeps let background work post back to the main
     * thread. It is a fixed count, not a condition.
     */
    private fun idle() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

    /**
     * Selects a method row by index and then proceeds, since proceed stays disabled until a method
     * is chosen.
     */
    private fun PayActivity.pay(row: Int) {
        findViewById<LinearLayout>(R.id.sdk_pay_payment_methods).getChildAt(row).performClick()
        findViewById<View>(R.id.sdk_pay_proceed_button).performClick()
        idle()
    }

    /**
     * Returns the fragment currently in the pay container, which changes as the flow moves between
     * screens.
     */
    private fun PayActivity.screen() = supportFragmentManager.findFragmentById(R.id.sdk_pay_pay_container)

    @Test
    fun sheetShowsTheSubscriptionAndASavedCardOpensItsPaymentScreen() {
        val activity = sheet(JSONObject().put("type", "CARD"), JSONObject().put("type", "SAVED_CARD").put("bindingId", "card-7"))
        assertEquals("Premium", activity.findViewById<TextView>(R.id.sdk_pay_product_title).text.toString())
        val rows = activity.findViewById<LinearLayout>(R.id.sdk_pay_payment_methods)
        // CARD shows as New card and SAVED_CARD as Saved card plus its bindingId, with one row per
        // method in the given order.
        assertEquals(listOf("New card", "Saved card card-7"), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
        assertEquals(false, activity.findViewById<View>(R.id.sdk_pay_proceed_button).isEnabled)

        activity.pay(1)

        // A saved card opens its own fragment with the binding id as an argument, and no result is
        // published yet.
        assertTrue(activity.screen() is PurchaseWithSavedCardFragment)
        assertEquals("card-7", activity.screen()!!.requireArguments().getString("bindingIdKey"))
        assertEquals(emptyList<PurchaseResult>(), results)
    }

    @Test
    fun newCardOpensThePaymentPageForTheInvoice() {
        val activity = sheet(JSONObject().put("type", "CARD"))
        activity.pay(0)
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The started page is a view intent whose URL carries the invoice id of the purchase the
        // service created.
        assertTrue(page.dataString, page.dataString!!.startsWith("https://payments.example/pay?invoiceId=invoice-"))
    }

    @Test
    fun sbpOpensTheBankScreenWithTheBindingTheServiceGave() {
        val activity = sheet(JSONObject().put("type", "SBP"))
        activity.pay(0)
        val screen = activity.screen() as PurchaseWithSbpFragment
        // The SBP fragment receives the binding from the service's answer, which contains the
        // invoice.
        assertTrue(screen.requireArguments().getSerializable("bindingId").toString().contains("sbp-invoice-"))
    }

    @Test
    fun mobilePhoneOptionsAreRowsOfTheirOwnListAndSelectable() {
        // An OTHER method with an id becomes a mobile phone option in the RecyclerView, so the
        // method rows hold only the CARD row.
        val activity = sheet(JSONObject().put("type", "CARD"), JSONObject().put("type", "OTHER").put("id", "phone-1"))
        val options = activity.findViewById<RecyclerView>(R.id.sdk_pay_mobile_phone_options)
        assertEquals(1, activity.findViewById<LinearLayout>(R.id.sdk_pay_payment_methods).childCount)
        options.getChildAt(0).findViewById<View>(R.id.sdk_pay_mobile_phone_item_content_layout).performClick()
        idle()
        // Tapping an option shows its marker and enables proceed.
        assertEquals(View.VISIBLE, options.getChildAt(0).findViewById<View>(R.id.sdk_pay_selection_marker).visibility)
        assertTrue(activity.findViewById<View>(R.id.sdk_pay_proceed_button).isEnabled)
    }

    @Test
    fun unsupportedMethodIsReportedAndPublishedAsFailureWhileTheSheetStays() {
        val activity = sheet(JSONObject().put("type", "CRYPTO"))
        // CRYPTO has no handler. Paying with it publishes a Completed failure, reports its
        // throwable to the crash reporter and leaves the sheet in place.
        activity.pay(0)
        val failure = results.single() as PurchaseResult.Failure.Completed
        // The purchase id starts with product-sub-1-, and isSubscription is set because the target
        // is a subscription update.
        assertTrue(failure.purchaseId!!.value.startsWith("product-sub-1-"))
        assertEquals(true, failure.isSubscription)
        assertTrue(TracerCrashReportLite.reports.any { it.second === failure.throwable })
        assertTrue(activity.screen() is PaySheetFragment)
        // Polls up to 40 times for the snackbar. The elvis branch idles and yields null so
        // firstNotNullOf keeps going, and it throws if the snackbar never appears.
        val snackbar = (1..40).firstNotNullOf {
            activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) ?: null.also { idle() }
        }
        assertEquals("Unsupported payment method: UnsupportedPayment(type=CRYPTO)", snackbar.text.toString())
    }

    @Test
    fun methodChosenOnAnotherScreenBecomesTheSheetSelection() {
        val activity = sheet(JSONObject().put("type", "CARD"), JSONObject().put("type", "SBP"))
        // Another screen emits SbpPayment into the shared payment method state, and the sheet
        // mirrors it.
        PayClientHolder.serviceLocator!!.paymentMethodState.subject.emit(PaymentMethod.SbpPayment)
        idle()
        val rows = activity.findViewById<LinearLayout>(R.id.sdk_pay_payment_methods)
        // The rows are CARD then SBP, so only the second row is selected.
        assertEquals(listOf(false, true), (0 until rows.childCount).map { rows.getChildAt(it).isSelected })
        assertTrue(activity.findViewById<View>(R.id.sdk_pay_proceed_button).isEnabled)
    }

    @Test
    fun deniedProviderConsentIsAskedOverTheSheetAndGrantingIsKept() {
        // A DENIED consent status brings up the consent fragment before the sheet.
        BillingService.pspConsentStatus = "DENIED"
        val activity = sheet(JSONObject().put("type", "CARD"))
        assertTrue(activity.screen() is PspConsentFragment)
        activity.findViewById<View>(R.id.sdk_pay_psp_consent_grant_button).performClick()
        idle()
        // Granting writes GRANTED back to the service, so the choice outlives this screen.
        assertEquals("GRANTED", BillingService.pspConsentStatus)
        // The payment methods button leads back to the sheet.
        activity.findViewById<View>(R.id.sdk_pay_psp_consent_payment_methods_button).performClick()
        idle()
        assertTrue(activity.screen() is PaySheetFragment)
    }

    @Test
    fun purchaseTheServiceRefusesIsPublishedAsFailureWithItsMessage() {
        // With sub-1 gone, the purchase is refused while the sheet loads, and the sheet stays on
        // its progress view.
        BillingService.catalogue.remove("sub-1")
        val activity = sheet()
        // single also asserts that exactly one result was published.
        val failure = results.single() as PurchaseResult.Failure.Completed
        assertEquals("Unknown product sub-1", failure.throwable.message)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sdk_pay_pay_sheet_progress).visibility)
    }

    @Test
    fun sheetWithoutASubscriptionUpdateReportsAnInvalidPurchase() {
        sheet()
        // The target is cleared after the sheet has loaded, and then a new PaySheetViewModel is
        // built. It finds no subscription update and publishes an invalid-purchase failure without
        // a purchase id, which is the only result.
        PayClientHolder.serviceLocator!!.payController.purchaseGateway.purchaseSource.targetStore.target = null
        PaySheetViewModel()
        val failure = results.single() as PurchaseResult.Failure.Completed
        assertTrue(failure.throwable is RuStorePaymentException.RuStorePayInvalidActivePurchase)
        assertEquals(null, failure.purchaseId)
        assertTrue(TracerCrashReportLite.reports.any { it.second === failure.throwable })
    }
}
