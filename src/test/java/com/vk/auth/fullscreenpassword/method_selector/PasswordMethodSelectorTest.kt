/*
 * Uses the same login-to-password route as the fullscreen test, but the SignInTest setup makes the
 * server name password as the next step for user 42. The password screen is therefore opened
 * through the router. The tests check that the subtitle shows the typed login, and that the error
 * appears for a wrong password and hides once the input changes. They also check that the right
 * password signs in, and that the first item of the verify_by_phone dialog sends one code and
 * opens the code check.
 */
package com.vk.auth.fullscreenpassword.method_selector

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.vk.auth.DefaultAuthActivity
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
class PasswordMethodSelectorTest : SignInTest({
    // The server picks the password as the next step, with other methods allowed.
    askNextStep(UserId(42), "password")
}) {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The login screen, continued with the phone, opens the password screen through the router. */
    private fun passwordScreen() = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get().also {
        it.findViewById<EditText>(R.id.email_or_phone).setText("+7 900 123-45-67")
        it.findViewById<View>(R.id.continue_btn).performClick()
        idle()
    }

    @Test
    fun aWrongPasswordIsMarkedAndTheRightOneSignsIn() {
        val activity = passwordScreen()
        // The subtitle contains the login exactly as typed, formatting included.
        assertTrue(activity.findViewById<TextView>(R.id.sub_title).text.contains("+7 900 123-45-67"))
        val password = activity.findViewById<EditText>(R.id.vk_password)
        val continueButton = activity.findViewById<View>(R.id.continue_btn)

        password.setText("wrong-pass")
        continueButton.performClick()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_message).visibility)
        assertTrue(signedIn.isEmpty())

        password.setText("right-pass")
        // Editing the password hides the error before any new submit.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.error_message).visibility)
        continueButton.performClick()
        idle()
        assertEquals(listOf(UserId(42)), signedIn)
    }

    @Test
    fun anotherWayOffersTheCodeToThePhone() {
        val activity = passwordScreen()
        activity.findViewById<View>(R.id.verify_by_phone).performClick()
        idle()

        // The dialog is found by its "method_selection" tag; the cast fails the test if some other
        // fragment sits there.
        val sheet = activity.supportFragmentManager.findFragmentByTag("method_selection") as DialogFragment
        val dialog = sheet.dialog as AlertDialog
        // Position 0 is clicked with no view and id 0; the test expects that item to send a code
        // to the phone.
        dialog.listView.performItemClick(null, 0, 0)
        idle()

        assertTrue(com.vk.auth.main.showsCodeCheck())
        // Only one code here, against two in the fullscreen test: only the opened check asked for
        // one.
        assertEquals(1, server.sentCodes["79001234567"]?.size)
    }
}
