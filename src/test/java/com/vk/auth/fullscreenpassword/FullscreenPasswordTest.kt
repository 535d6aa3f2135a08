/*
 * Opens DefaultAuthActivity, enters a login and continues, which leaves the password screen open.
 * A wrong password must empty the field, disable continue and sign nobody in. A phone login shows
 * another_way, which sends a code and opens the code check; an email login hides it.
 */
package com.vk.auth.fullscreenpassword

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.R
import com.vk.auth.main.SignInTest
import com.vk.dto.common.id.UserId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullscreenPasswordTest : SignInTest() {
    /** The login screen, continued with [login], leaves the password screen open. */
    private fun passwordScreenFor(login: String) = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get().also {
        // After pressing continue, idling the main looper lets the navigation finish before the
        // caller reads the password screen.
        it.findViewById<EditText>(R.id.email_or_phone).setText(login)
        it.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun wrongPasswordClearsTheInputAndSignsNobodyIn() {
        val activity = passwordScreenFor("ann@example.org")
        val password = activity.findViewById<EditText>(R.id.vk_password)
        password.setText("wrong-pass")
        activity.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Both the emptied field and the disabled continue button are checked after the failed
        // attempt.
        assertEquals("", password.text.toString())
        assertFalse(activity.findViewById<View>(R.id.continue_btn).isEnabled)
        assertTrue(signedIn.isEmpty())
    }

    @Test
    fun phoneLoginMayConfirmAnotherWayByACodeToThePhone() {
        // The login is typed formatted; the sentCodes key below is its digits only, 79001234567.
        val activity = passwordScreenFor("+7 900 123-45-67")
        val anotherWay = activity.findViewById<View>(R.id.another_way)
        assertEquals(View.VISIBLE, anotherWay.visibility)

        anotherWay.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // the password screen's code, then the one that the opened check asks for
        assertEquals(2, server.sentCodes["79001234567"]?.size)
        assertTrue(com.vk.auth.main.showsCodeCheck())
    }

    @Test
    fun emailLoginOffersNoOtherWay() {
        val activity = passwordScreenFor("ann@example.org")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.another_way).visibility)
    }
}
