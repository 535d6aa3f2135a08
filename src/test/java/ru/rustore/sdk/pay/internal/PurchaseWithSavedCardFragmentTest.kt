/*
 * Checks payment with a saved card inside PayActivity: the payment page loads in a WebView with
 * the binding id, and the page's messages turn into purchase results. savedCardScreen starts an
 * app purchase and subscribes to the controller's result subject before the activity exists, so no
 * result it publishes is missed. It then builds the activity and opens binding payment through the
 * router. BillingService.paid is a static flag that the first test sets, and unpaid() clears it
 * after each test, so later tests start unpaid.
 */
package ru.rustore.sdk.pay.internal

import android.os.Looper
import android.view.View
import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.pay.ApplicationInteractor
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.PackageName
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.observable.subscribe

@RunWith(RobolectricTestRunner::class)
class PurchaseWithSavedCardFragmentTest {

    /**
     * Every result the subject publishes, in order. JUnit makes a new instance for each test, so
     * the list starts empty each time.
     */
    private val results = mutableListOf<PurchaseResult>()

    private fun savedCardScreen(bindingId: String): PayActivity {
        val app = RuntimeEnvironment.getApplication()
        val controller = PayController(app)
        ApplicationInteractor(controller).purchase(PackageName("com.example.game"))
        controller.resultHolder.resultStore.resultSource.resultSubject.observe().subscribe(onNext = { results += it })
        val activity = Robolectric.buildActivity(PayActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Idles once before navigating and once after, so the activity's setup work and then the
        // payment screen both finish before the asserts.
        idle()
        PayClientHolder.serviceLocator!!.paymentResultRouter.navigator.openBindingPayment(bindingId)
        idle()
        return activity
    }

    private fun idle() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

    @After
    fun unpaid() {
        BillingService.paid = false
    }

    @Test
    fun savedCardPaymentLoadsThePaymentPageAndOnlyThePaymentServiceConfirmsItsSuccess() {
        val activity = savedCardScreen("card-1")
        val webView = activity.findViewById<WebView>(R.id.sdk_pay_payment_web_view)
        assertEquals(View.VISIBLE, webView.visibility)
        // lastLoadedUrl is also the failure message, so a failed check shows the URL that was
        // loaded.
        assertTrue(shadowOf(webView).lastLoadedUrl, shadowOf(webView).lastLoadedUrl.contains("bindingId=card-1"))

        // The page reaches the SDK through the JavaScript interface registered under the name
        // "Android".
        val page = shadowOf(webView).getJavascriptInterface("Android") as JsBridge
        page.postMessage("""{"status":"success"}""")
        idle()
        // A success message from the page is not enough on its own: while BillingService.paid is
        // false, it gives a single Failure.Completed result.
        assertTrue(results.single() is PurchaseResult.Failure.Completed)

        BillingService.paid = true
        page.postMessage("""{"status":"success"}""")
        idle()
        val success = results.last() as PurchaseResult.Success
        // Once the service reports paid, the same message gives Success, and its purchase id
        // begins with "app-" and the package name.
        assertTrue(success.purchaseId.value.startsWith("app-com.example.game"))
    }

    @Test
    fun blankBindingIdIsPublishedAsFailureAndNoPageLoads() {
        // A blank binding id (one space) is rejected before any page loads: exactly one result, a
        // Completed failure with InvalidCardBindingIdException, and the WebView stays GONE.
        val activity = savedCardScreen(" ")
        val failure = results.single() as PurchaseResult.Failure.Completed
        assertTrue(failure.throwable is RuStorePaymentException.InvalidCardBindingIdException)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sdk_pay_payment_web_view).visibility)
    }
}
