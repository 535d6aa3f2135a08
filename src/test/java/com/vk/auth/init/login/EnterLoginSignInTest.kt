/*
 * Walks the login-entry screen of DefaultAuthActivity against the SignInTest server, where account
 * 42 has an e-mail and a password and account 43 has only a phone and an empty password.
 * continueWith types a login, presses continue and drains the main looper, so each test sees the
 * screen as it stands after the server answered. The tests cover three cases: a known e-mail leads
 * to the password screen and a finished sign-in, an unknown login leads to an error text, and the
 * phone of the account with an empty password leads to sent codes and a code check.
 */
package com.vk.auth.init.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.common.R
import com.vk.auth.main.SignInTest
import com.vk.dto.common.id.UserId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EnterLoginSignInTest : SignInTest({
    register(SignInApiServer.Account(UserId(43), "79007654321", null, ""))
}) {
    private fun continueWith(activity: Activity, login: String) {
        activity.findViewById<EditText>(R.id.email_or_phone).setText(login)
        activity.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun knownEmailOpensThePasswordScreenAndEndsSignedIn() {
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        // the client's only service is the VK account itself, which has no button
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.oauth_container).childCount)
        // The spaces around the address are typed on purpose; the title check expects the trimmed
        // address.
        continueWith(activity, " ann@example.org ")

        assertEquals(app.getString(R.string.vk_auth_password_for_email, "ann@example.org"), activity.findViewById<TextView>(R.id.title).text.toString())
        activity.findViewById<EditText>(R.id.vk_password).setText("right-pass")
        activity.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Continuing on the password screen completes the sign-in for 42 and closes the host.
        assertEquals(listOf(UserId(42)), signedIn)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownLoginShowsUserNotFound() {
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        // No registered account has this e-mail; 43 is registered with a phone only.
        continueWith(activity, "bob@example.org")

        val error = activity.findViewById<TextView>(R.id.error_text)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(app.getString(R.string.vk_auth_user_not_found_error), error.text.toString())
        assertTrue(signedIn.isEmpty())
    }

    @Test
    fun phoneOfAccountWithoutPasswordSendsACodeAndOpensItsCheck() {
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        // The formatted phone still matches the digits stored for 43, because the sent codes are
        // looked up under 79007654321.
        continueWith(activity, "+7 900 765-43-21")

        // the phone's code, then the one that the opened check asks for
        assertEquals(2, server.sentCodes["79007654321"]?.size)
        // showsCodeCheck looks for the OTP method-selector fragment in the current host.
        assertTrue(com.vk.auth.main.showsCodeCheck())
    }
}
