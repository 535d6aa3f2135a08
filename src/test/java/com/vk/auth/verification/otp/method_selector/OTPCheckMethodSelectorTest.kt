/*
 * Drives the sign-in screen of DefaultAuthActivity into OTPCheckMethodSelectorFragment, using the
 * server that SignInTest sets up with one registered account whose last field is empty. openCheck
 * submits the phone and confirms the selector fragment is present. enter types a code and presses
 * continue. Both finish by draining the main looper, so fragment transactions and server answers
 * have landed before anything is asserted. The tests cover the correct phone code, a wrong code,
 * and switching to the email method, which sends its own code.
 */
package com.vk.auth.verification.otp.method_selector

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
class OTPCheckMethodSelectorTest : SignInTest({
    /**
     * The account's last field is an empty string, and openCheck's own comment ties the code check
     * on the selector screen to the account having no password.
     */
    register(SignInApiServer.Account(UserId(43), "79007654321", "bob@example.org", ""))
}) {
    // Robolectric queues main-thread work instead of running it at once. idle() runs everything
    // queued, including posted fragment changes and delivered responses.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Bob's phone on the login screen: he has no password, so his phone's code is checked on the selector screen. */
    private fun openCheck(): DefaultAuthActivity {
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email_or_phone).setText("+7 900 765-43-21")
        activity.findViewById<View>(R.id.continue_btn).performClick()
        idle()
        // Fails right after login if the flow opened some other screen, so later failures point at
        // the code check itself.
        assertTrue(activity.supportFragmentManager.fragments.any { it is OTPCheckMethodSelectorFragment })
        return activity
    }

    private fun enter(activity: DefaultAuthActivity, code: String) {
        activity.findViewById<EditText>(R.id.check_code).setText(code)
        activity.findViewById<View>(R.id.continue_btn).performClick()
        idle()
    }

    @Test
    fun thePhonesCodeSignsIn() {
        val activity = openCheck()

        // the code that the login screen's request sent, which the screen's own request sent again
        enter(activity, server.sentCodes.getValue("79007654321").first())

        assertEquals(listOf(UserId(43)), signedIn)
    }

    @Test
    fun aWrongCodeIsRefusedAndShown() {
        val activity = openCheck()

        // A single digit, which this test expects the server to refuse as a code.
        enter(activity, "0")

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_text).visibility)
        // A refused code must leave the list of signed-in users empty as well as showing the
        // error.
        assertTrue(signedIn.isEmpty())
    }

    @Test
    fun anotherMethodChosenSendsItsCodeWhichSignsIn() {
        val activity = openCheck()
        activity.findViewById<View>(R.id.another_way).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.method_selector_list)
        // A RecyclerView creates its child rows only during measure and layout. Without these two
        // calls childCount would be 0 and no row could be clicked.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // The row is chosen by its title matching the email method's string resource, so the test
        // does not depend on the order of methods in the list.
        rows.first { it.findViewById<TextView>(R.id.method_selector_type_title).text == app.getString(R.string.vk_auth_method_email) }
            .performClick()
        idle()

        // Exactly one code was sent to the account's email, so clicking the row made a single send
        // request and last() below returns that code.
        assertEquals(1, server.sentCodes["bob@example.org"]?.size)
        enter(activity, server.sentCodes.getValue("bob@example.org").last())

        assertEquals(listOf(UserId(43)), signedIn)
    }
}
