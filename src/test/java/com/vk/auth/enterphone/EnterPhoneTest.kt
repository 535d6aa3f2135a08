/*
 * Drives the sign-up phone screen inside DefaultAuthActivity, opened by switching the router to
 * sign-up mode and starting the sign-up strategy. Helpers type a number and press continue, or
 * pick a country from the chooser dialog by its index in CountriesHelper's list. After each step
 * they drain the main looper so posted work finishes. The cases are a free number that gets codes
 * and the code check, another account's number that offers restore, a refused number that asks for
 * a retry, and state surviving recreation.
 */
package com.vk.auth.enterphone

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.R
import com.vk.auth.countries.CountriesHelper
import com.vk.auth.main.SignInTest
import com.vk.auth.main.VkClientAuthLib
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class EnterPhoneTest : SignInTest() {

    /** The sign-up's phone screen, as the sign-up strategy opens it in the sign-in host. */
    private fun openSignUpPhone(): Activity {
        // The host activity is set up first; the strategy then places the phone screen into it.
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        VkClientAuthLib.authRouter.setSignUpMode(true)
        VkClientAuthLib.signUpStrategy.startSignUp()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun continueWith(activity: Activity, phone: String) {
        activity.findViewById<EditText>(R.id.phone).setText(phone)
        activity.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun chooseCountry(activity: Activity, isoCode: String) {
        activity.findViewById<View>(R.id.choose_country).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog lists countries in CountriesHelper.getCountries order, so the index found
        // here is the row clicked; an isoCode not in the list gives -1.
        val index = CountriesHelper.getCountries(app).indexOfFirst { it.isoCode == isoCode }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun freeNumberGetsItsCodeAndOpensTheCodeCheck() {
        val activity = openSignUpPhone()
        // With only five digits, continue stays disabled.
        activity.findViewById<EditText>(R.id.phone).setText("20155")
        assertFalse(activity.findViewById<View>(R.id.continue_btn).isEnabled)

        // The number is typed without a country code; the sentCodes key 12015550123 shows the
        // default country's code 1 was put in front.
        continueWith(activity, "2015550123")

        // the phone screen's code, then the one that the opened check asks for
        assertEquals(2, server.sentCodes["12015550123"]?.size)
        assertTrue(com.vk.auth.main.showsCodeCheck())
    }

    @Test
    fun numberOfAnotherAccountOffersItsRestore() {
        val activity = openSignUpPhone()
        chooseCountry(activity, "RU")
        // After the pick, the chooser's label ends with that country's dialling code.
        assertTrue(activity.findViewById<TextView>(R.id.choose_country).text.endsWith("+7"))

        continueWith(activity, "9001234567")

        // The dialog's positive button is the restore action, and no code has been sent before the
        // user chooses it.
        val restore = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.vk_auth_restore_error_action), restore.text.toString())
        assertTrue(server.sentCodes.isEmpty())
        restore.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        // Restore opens a URI with the path /restore, whose login parameter is the full number:
        // "+7" followed by "9001234567".
        assertEquals("/restore", opened.data!!.path)
        assertEquals("+79001234567", opened.data!!.getQueryParameter("login"))
    }

    @Test
    fun numberTheServerRefusesAsksToCheckIt() {
        val activity = openSignUpPhone()
        // The server refuses this number, so the screen shows the retry text and no code is sent.
        continueWith(activity, "0000000000")

        val error = activity.findViewById<TextView>(R.id.error_text)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(app.getString(R.string.vk_auth_enter_phone_retry), error.text.toString())
        assertTrue(server.sentCodes.isEmpty())
    }

    @Test
    fun countryAndNumberOutliveTheScreensRecreation() {
        // The controller is kept so the test can call recreate on it later.
        val controller = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup()
        VkClientAuthLib.authRouter.setSignUpMode(true)
        VkClientAuthLib.signUpStrategy.startSignUp()
        shadowOf(Looper.getMainLooper()).idle()
        chooseCountry(controller.get(), "RU")
        controller.get().findViewById<EditText>(R.id.phone).setText("900123")

        // recreate destroys and rebuilds the activity, so the fields below are read from the new
        // instance that controller.get() returns.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        val activity = controller.get()
        assertTrue(activity.findViewById<TextView>(R.id.choose_country).text.endsWith("+7"))
        assertEquals("900123", activity.findViewById<EditText>(R.id.phone).text.toString())
    }
}
