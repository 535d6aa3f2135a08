/*
 * Runs the passkey check through DefaultAuthActivity, with the server set by the SignInTest
 * constructor to answer account 42's next step with "password". One test enters a phone, goes on
 * to the password screen, opens the method list tagged "method_selection" and picks its second
 * entry, expecting the passkey check fragment and a sign-in. The other opens the check through the
 * router with an unknown session and expects the failure screen. That screen's alternative button
 * lists the other methods without the passkey.
 */
package com.vk.auth.passkey

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.R
import com.vk.auth.main.SignInTest
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.passkey.web.PasskeyWebAuthScreen
import com.vk.dto.common.id.UserId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PasskeyCheckTest : SignInTest({ askNextStep(UserId(42), "password") }) {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun host() = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()

    // The method list is the AlertDialog of the dialog fragment tagged "method_selection"; both
    // casts fail if that fragment is not shown.
    private fun methodList(activity: DefaultAuthActivity): AlertDialog =
        (activity.supportFragmentManager.findFragmentByTag("method_selection") as DialogFragment).dialog as AlertDialog

    @Test
    fun thePasskeyChosenOnThePasswordScreenSignsIn() {
        val activity = host()
        activity.findViewById<EditText>(R.id.email_or_phone).setText("+7 900 123-45-67")
        activity.findViewById<View>(R.id.continue_btn).performClick()
        idle()
        activity.findViewById<View>(R.id.verify_by_phone).performClick()
        idle()
        // Item 1 is expected to be the passkey: the assertions below require a
        // PasskeyCheckFragment afterwards.
        methodList(activity).listView.performItemClick(null, 1, 1)
        idle()

        assertTrue(activity.supportFragmentManager.fragments.any { it is PasskeyCheckFragment })
        assertEquals(listOf(UserId(42)), signedIn)
    }

    @Test
    fun aRefusedPasskeyOffersTheOtherWaysWithoutThePasskey() {
        val activity = host()
        // The session is one the server does not know, so the check fails; with METHOD_SELECTOR
        // the alternative button is expected to open the method list.
        val info = PasskeyCheckInfo("ann@example.org", "unknown-session", PasskeyAlternative.METHOD_SELECTOR, PasskeyWebAuthScreen.AUTH, false)
        VkClientAuthLib.authRouter.openPasskeyCheck(info)
        idle()

        assertEquals("The passkey did not work", activity.findViewById<TextView>(R.id.passkey_failed_attempt_title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.passkey_failed_attempt_retry).visibility)
        activity.findViewById<View>(R.id.passkey_failed_attempt_alternative).performClick()
        idle()

        val list = methodList(activity).listView
        // After the failure the list has two entries, and the passkey is not among them.
        assertEquals(listOf("Code by e-mail", "Password"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        assertTrue(signedIn.isEmpty())
    }
}
