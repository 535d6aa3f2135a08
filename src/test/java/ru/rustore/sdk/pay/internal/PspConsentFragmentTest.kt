/*
 * Drives the consent screen of the pay activity under Robolectric and checks what its grant, deny
 * and retry buttons send and show. Each test starts an app purchase through ApplicationInteractor
 * and builds PayActivity from the intent that purchase started. It then opens the consent screen
 * through the router with a chosen starting status and the purchase id "p-1". Requests go to the
 * HttpClient handed to PayController. BillingService answers them and keeps consents by purchase
 * id; the third test wraps it so consent requests can fail and their bodies are recorded.
 */
package ru.rustore.sdk.pay.internal

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.rustore.sdk.pay.ApplicationInteractor
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.PackageName
import ru.rustore.sdk.pay.model.PurchaseId

@RunWith(RobolectricTestRunner::class)
class PspConsentFragmentTest {

    /** The pay activity for an app purchase, with the consent screen opened over it by the router. */
    private fun consentScreen(client: HttpClient, status: ConsentStatus): FragmentActivity {
        val app = RuntimeEnvironment.getApplication()
        // The controller gets the test's client, so the requests of this purchase go through it.
        ApplicationInteractor(PayController(app, HttpClientConfig(client, ResponseDeserializer())))
            .purchase(PackageName("com.example.game"))
        // purchase() started an activity on the application; nextStartedActivity hands back that
        // intent, so PayActivity gets the same extras, and setup() runs it up to resumed.
        val activity = Robolectric.buildActivity(PayActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The !! fails the test at once if no service locator is held once the activity is up.
        PayClientHolder.serviceLocator!!.paymentResultRouter.navigator.openPspConsent(status, PurchaseId("p-1"))
        idle()
        return activity
    }

    /**
     * Fifty rounds of draining the main looper with a 5 ms pause between them give work on other
     * threads about a quarter second to post back before the asserts run.
     */
    private fun idle() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

    private fun FragmentActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun grantingSendsTheConsentAndTracksIt() {
        val activity = consentScreen(BillingService(), ConsentStatus.DENIED)
        activity.findViewById<View>(R.id.sdk_pay_psp_consent_grant_button).performClick()
        idle()

        // The consent is kept under the purchase id given to openPspConsent.
        assertEquals("GRANTED", BillingService.consents["p-1"])
        assertTrue(activity.visible(R.id.sdk_pay_psp_consent_content))
        // The analytics event is checked through ShadowLog, under the PaymentAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("PaymentAnalytics").any { it.msg.contains("status=GRANTED source=application") })
    }

    @Test
    fun denyingAnAlreadyDeniedConsentGoesBackToTheMethods() {
        val activity = consentScreen(BillingService(), ConsentStatus.DENIED)
        activity.findViewById<View>(R.id.sdk_pay_psp_consent_deny_button).performClick()
        idle()

        // Denying a consent that is already DENIED closes the screen, so its fragment is no longer
        // found by tag.
        assertNull(activity.supportFragmentManager.findFragmentByTag("PspConsentFragment"))
    }

    @Test
    fun aFailedUpdateShowsTheErrorAndRetryResendsTheSameStatus() {
        // fail is read on each request, so setting it to false later turns the same client from
        // failing to succeeding.
        var fail = true
        val sent = mutableListOf<String?>()
        val client = HttpClient { request ->
            if (!request.path.endsWith("/consent")) return@HttpClient BillingService().execute(request)
            sent += request.body
            // Only consent requests are recorded and can fail. The IOException makes the status
            // update fail, which should bring up the error content.
            if (fail) throw IOException("offline") else BillingService().execute(request)
        }
        // Starting from GRANTED means the deny click is what puts DENIED in the body.
        val activity = consentScreen(client, ConsentStatus.GRANTED)
        activity.findViewById<View>(R.id.sdk_pay_psp_consent_deny_button).performClick()
        idle()
        assertTrue(activity.visible(R.id.sdk_pay_psp_consent_error_content))

        fail = false
        activity.findViewById<View>(R.id.sdk_pay_psp_consent_retry_button).performClick()
        idle()
        assertTrue(activity.visible(R.id.sdk_pay_psp_consent_content))
        assertEquals(2, sent.size)
        // Two bodies are sent, the failed one and the retry, and both carry DENIED. Retry resends
        // the status of the click, not the starting GRANTED.
        assertTrue(sent.all { it!!.contains("DENIED") })
    }
}
