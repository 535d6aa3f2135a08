/*
 * Exercises the login-confirmation screen, which loads a pending sign-in request for user 42 by
 * its code and lets the signed-in user allow or deny it. @Before gets an access token from the
 * server's direct auth with 42's password, signs 42 in with it and builds a host; open() hands a
 * code to the host's screen opener and drains the looper. Swapping the session token during a test
 * is how a failed answer and a later successful retry are produced. The server's recorded answer
 * for a code shows what reached it: true for allow, false for deny, null for none.
 */
package com.vk.auth.loginconfirmation

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.api.sdk.VK
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.R
import com.vk.auth.main.SignInTest
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.standin.signIn
import com.vk.superapp.api.states.VkAuthState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkLoginConfirmationTest : SignInTest() {
    private lateinit var host: DefaultAuthActivity
    private lateinit var annsToken: String

    @Before
    fun signInAnn() {
        // The token comes from the server's own password check and is kept so that it can be
        // restored after a deliberate failure.
        annsToken = server.directAuth(VkAuthState.create("ann@example.org", "right-pass", null)).blockingGet().accessToken!!
        signIn(UserId(42), annsToken)
        host = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
    }

    @After
    fun signOut() = VK.u()

    private fun open(code: Int) {
        host.screenOpener.openLoginConfirmation(code)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(id: Int) = host.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        host.findViewById<Button>(id).performClick()
        idle()
    }

    @Test
    fun aSignInFromAnotherDeviceIsShownAndAllowed() {
        // The server records a pending sign-in for 42 from another device and returns its code.
        val code = server.requestInstantRestore(UserId(42), "Pixel 8", "Moscow")
        open(code)

        assertEquals("Sign-in from Pixel 8", text(R.id.vk_auth_login_confirmation_title))
        val info = host.findViewById<LinearLayout>(R.id.vk_auth_login_confirmation_info)
        // Three rows are expected, but only the first two, device and place, are checked.
        assertEquals(3, info.childCount)
        assertEquals("Device: Pixel 8", (info.getChildAt(0) as TextView).text.toString())
        assertEquals("Place: Moscow", (info.getChildAt(1) as TextView).text.toString())

        click(R.id.vk_auth_login_confirmation_allow)
        assertEquals(true, server.instantRestoreAnswer(code))
        assertEquals("The sign-in is allowed", text(R.id.vk_auth_login_confirmation_status_text))

        click(R.id.vk_auth_login_confirmation_status_button)
        // The status button closes the status view, so the host no longer finds its id.
        assertNull(host.findViewById(R.id.vk_auth_login_confirmation_status))
    }

    @Test
    fun aFailedAnswerIsRepeatedAndAnAnsweredSignInSaysSo() {
        val code = server.requestInstantRestore(UserId(42), "Pixel 8", "Moscow")
        open(code)
        // Switching to a token that the server does not accept makes the deny request fail.
        signIn(UserId(42), "expired-token")
        click(R.id.vk_auth_login_confirmation_deny)
        // null means that no answer reached the server.
        assertNull(server.instantRestoreAnswer(code))
        assertEquals("Couldn't deny the sign-in", text(R.id.vk_auth_login_confirmation_status_text))
        assertEquals("Try again", text(R.id.vk_auth_login_confirmation_status_button))

        // The valid token is restored before Try again, so the retried deny goes through and is
        // recorded as false.
        signIn(UserId(42), annsToken)
        click(R.id.vk_auth_login_confirmation_status_button)
        assertEquals(false, server.instantRestoreAnswer(code))
        assertEquals("The sign-in is denied", text(R.id.vk_auth_login_confirmation_status_text))

        // Opening the code again after it has been answered shows the already-denied status
        // instead of the request.
        open(code)
        assertEquals("The sign-in was already denied", text(R.id.vk_auth_login_confirmation_status_text))
    }

    @Test
    fun aSignInTheServerDoesNotKnowYetIsLoadedAgainOnRetry() {
        // No sign-in has been requested on the server yet, so loading this code fails and a status
        // with a retry button is shown.
        open(1)
        assertEquals("Couldn't load the sign-in to confirm", text(R.id.vk_auth_login_confirmation_status_text))

        server.requestInstantRestore(UserId(42), "Pixel 8", "Moscow")
        click(R.id.vk_auth_login_confirmation_status_button)
        // Once a request exists, the retry loads it and the content view becomes visible.
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.vk_auth_login_confirmation_content).visibility)
        assertTrue(text(R.id.vk_auth_login_confirmation_title).endsWith("Pixel 8"))
    }
}
