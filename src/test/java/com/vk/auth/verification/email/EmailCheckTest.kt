/*
 * Runs the e-mail code check that authRouter.openValidateEmail starts, using the server, app and
 * signedIn list that SignInTest provides. openCheck gets a sid from the server's account
 * validation for the test e-mail and builds the host from the started intent. It keeps the
 * controller so the host is destroyed after each test. In the sign-in case, a wrong code shows an
 * error and clears the field, and the right code signs user 42 in and stores the e-mail in
 * signUpDataHolder. In the sign-up case, a resend after a minute makes the first code fail, and
 * the second code opens the sign-up page instead of signing in.
 */
package com.vk.auth.verification.email

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.R
import com.vk.auth.verification.base.enterCode
import com.vk.auth.main.SignInTest
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.screendata.VerificationScreenData
import com.vk.dto.common.id.UserId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EmailCheckTest : SignInTest() {

    /**
     * Holds the controller so closeHost can destroy the activity. It stays null when a test never
     * opened one.
     */
    private var host: org.robolectric.android.controller.ActivityController<DefaultAuthActivity>? = null

    @org.junit.After
    fun closeHost() {
        host?.destroy()
    }

    /** The router opens the check of Ann's e-mail in a session of her login check; the host starts with it. */
    private fun openCheck(isAuth: Boolean): DefaultAuthActivity {
        val sid = server.validateAccount("ann@example.org", false, false, emptyMap()).blockingFirst().sid!!
        VkClientAuthLib.authRouter.openValidateEmail(VerificationScreenData.Email(sid, false, "ann@example.org", "a**@example.org", isAuth))
        host = Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return host!!.get()
    }

    @Test
    fun theCodeSentToTheEmailSignsItsOwnerIn() {
        val activity = openCheck(isAuth = true)
        val code = server.sentCodes.getValue("ann@example.org").single()

        activity.enterCode("000000".takeIf { it != code } ?: "111111")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_text).visibility)
        assertEquals("", activity.findViewById<EditText>(R.id.check_code).text.toString())
        assertTrue(signedIn.isEmpty())

        activity.enterCode(code)
        assertEquals(listOf(UserId(42)), signedIn)
        assertEquals("ann@example.org", VkClientAuthLib.signUpDataHolder.email)
    }

    @Test
    fun aResentCodeReplacesTheFirstAndASignUpGoesOn() {
        val activity = openCheck(isAuth = false)
        val resend = activity.findViewById<View>(R.id.check_resend)
        assertTrue(!resend.isEnabled)
        // The resend button starts disabled. Advancing the looper clock by a minute is enough for
        // it to become enabled.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        assertTrue(resend.isEnabled)
        resend.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Destructuring needs at least two codes sent to the e-mail. The first is the one the
        // resend replaced.
        val (first, second) = server.sentCodes.getValue("ann@example.org")

        activity.enterCode(first)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_text).visibility)
        activity.enterCode(second)
        assertTrue(signedIn.isEmpty())
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.endsWith("/signup"))
    }
}
