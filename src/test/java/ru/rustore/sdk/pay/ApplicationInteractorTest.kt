/*
 * Runs application purchases end to end under Robolectric. The interactor or client starts
 * PayActivity, and the test builds that activity from the recorded intent. BillingService.paid
 * decides whether the payment service reports the app as paid. Work finishes across threads and
 * the main looper, so idleUntil alternates looper idling with short sleeps until a condition
 * holds. The After hook resets paid, which is shared static state, so one test's payment cannot
 * carry into the next.
 */
package ru.rustore.sdk.pay

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.pay.internal.BillingService
import ru.rustore.sdk.pay.internal.PayController
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.ApplicationPurchaseResult
import ru.rustore.sdk.pay.model.PackageName
import ru.rustore.sdk.pay.model.SdkTheme

@RunWith(RobolectricTestRunner::class)
class ApplicationInteractorTest {

    @After
    fun unpaid() {
        BillingService.paid = false
    }

    /**
     * Starts a purchase for com.example.game and checks the launch intent: it targets PayActivity,
     * has NEW_TASK (required when starting from an application context) and carries the light
     * theme extra. It then builds the activity from that same intent.
     */
    private fun purchaseOnPayScreen(): Pair<ru.rustore.sdk.core.tasks.Task<ApplicationPurchaseResult>, PayActivity> {
        val app = RuntimeEnvironment.getApplication()
        val task = ApplicationInteractor(PayController(app)).purchase(PackageName("com.example.game"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PayActivity::class.java.name, intent.component?.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(SdkTheme.LIGHT, intent.getSerializableExtra("SDK_THEME_TAG"))
        return task to Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
    }

    /**
     * Polls at most 200 times with 10 ms sleeps, about two seconds in all. It returns silently on
     * timeout, so callers assert the condition again afterwards.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun unpaidAppWaitsForPaymentAndBackCancels() {
        val (task, activity) = purchaseOnPayScreen()
        val progress = activity.findViewById<View>(ru.rustore.sdk.pay.R.id.sdk_pay_progress_content)!!
        // While an unpaid purchase waits for payment, the progress content is shown.
        idleUntil { progress.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, progress.visibility)
        var result: ApplicationPurchaseResult? = null
        task.addOnSuccessListener { result = it }
        // Back cancels the purchase. result is read right after without idling, so the success
        // listener has already been called by this point.
        activity.onBackPressedDispatcher.onBackPressed()
        val cancelled = result as ApplicationPurchaseResult.Cancelled
        // The cancelled result's purchase id starts with app- followed by the package name.
        assertTrue(cancelled.purchaseId!!.value.startsWith("app-com.example.game-"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun returningFromPayingOutsideTheAppEndsAsThePaymentServiceAnswers() {
        val app = RuntimeEnvironment.getApplication()
        // The scheme given here, mygame, is the one the deeplink below has to match.
        val client = RuStoreBillingClientFactory.init(app, "console-1", "mygame")
        var result: ApplicationPurchaseResult? = null
        client.purchases.purchaseApplication("com.example.game").addOnSuccessListener { result = it }
        val screen = Robolectric.buildActivity(PayActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val progress = screen.get().findViewById<View>(ru.rustore.sdk.pay.R.id.sdk_pay_progress_content)!!
        idleUntil { progress.visibility == View.VISIBLE }

        // The app is marked paid only once the screen is waiting, which models paying outside the
        // app.
        BillingService.paid = true
        client.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mygame://pay")))
        // onNewIntent recorded a new start of PayActivity. Delivering that intent to the existing
        // screen makes it finish with the service's answer, which is Success here.
        screen.newIntent(shadowOf(app).nextStartedActivity)
        idleUntil { result != null }
        assertTrue(result is ApplicationPurchaseResult.Success)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun paidAppEndsInSuccess() {
        // The app is already paid before the purchase starts, so the screen ends in Success with
        // no user step.
        BillingService.paid = true
        val (task, activity) = purchaseOnPayScreen()
        var result: ApplicationPurchaseResult? = null
        task.addOnSuccessListener { result = it }
        idleUntil { result != null }
        assertTrue(result is ApplicationPurchaseResult.Success)
        assertTrue(activity.isFinishing)
    }
}
