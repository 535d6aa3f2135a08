/*
 * Checks the outcome screen that authRouter.openSuccessVerification starts for a pending
 * validation event. continueAfter routes the event, builds the host from the intent the router
 * started, checks that no listener has heard anything yet, and presses the success button. A
 * Success event shows the success title, passes its result on and finishes the host. An UNLINK
 * error shows the unlink title and passes that reason on. The heard list records results and
 * reasons alike, in arrival order.
 */
package com.vk.auth.validation.fullscreen.success

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.common.R
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.AuthLib
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.endSignInTest
import com.vk.auth.main.startSignInTest
import com.vk.auth.validation.VkPhoneValidationCompleteResult
import com.vk.auth.validation.VkPhoneValidationErrorReason
import com.vk.auth.validation.fullscreen.helper.PhoneValidationPendingEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneValidationSuccessTest {
    private val app = RuntimeEnvironment.getApplication()
    private val heard = mutableListOf<Any>()

    @Before
    fun start() {
        // Sets up the library against an empty server. endSignInTest in reset() undoes this after
        // each test.
        startSignInTest(app, SignInApiServer())
        AuthLib.addListener(object : AuthCallback {
            override fun onPhoneValidationCompleted(result: VkPhoneValidationCompleteResult) { heard += result }
            override fun onPhoneValidationError(reason: VkPhoneValidationErrorReason) { heard += reason }
        })
    }

    @After
    fun reset() = endSignInTest()

    /** The router opens the outcome screen of [event] in the host; its button is pressed. */
    private fun continueAfter(event: PhoneValidationPendingEvent): DefaultAuthActivity {
        VkClientAuthLib.authRouter.openSuccessVerification(event)
        // The router only starts an intent, which Robolectric records. The host is built from that
        // recorded intent so that it receives the event the intent carries.
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Listeners must stay silent until the button is pressed, so the event is delivered on
        // continue, not when the screen opens.
        assertTrue(heard.isEmpty())
        activity.findViewById<View>(R.id.success_button).performClick()
        return activity
    }

    @Test
    fun aConfirmedPhoneIsToldOnContinueAndTheHostCloses() {
        val result = VkPhoneValidationCompleteResult.Confirmed("+79001234567")
        val activity = continueAfter(PhoneValidationPendingEvent.Success(result))
        assertEquals(app.getString(R.string.vk_auth_phone_validation_success_title), activity.findViewById<TextView>(R.id.success_title).text)
        assertEquals(listOf<Any>(result), heard)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnlinkedPhoneShowsTheUnlinkTextsAndTellsTheReason() {
        val activity = continueAfter(PhoneValidationPendingEvent.Error(VkPhoneValidationErrorReason.UNLINK))
        assertEquals(app.getString(R.string.vk_auth_phone_unlink_success_title), activity.findViewById<TextView>(R.id.success_title).text)
        assertEquals(listOf<Any>(VkPhoneValidationErrorReason.UNLINK), heard)
    }
}
