/*
 * Drives the QR sign-in confirmation sheet through Robolectric. Setup registers a second account
 * on the test server and signs one user in through the sign-in screens. Each test then opens
 * ModalAuthHostActivity with a ModalAuthInfo that carries a QR token, and reads the sheet from the
 * dialog of the fragment tagged "modal_auth". Every click is followed by idling the main looper,
 * so posted work and server replies land before the assertions run. The assertions check whom the
 * server records as having allowed the token and whether the host finishes. The account-selection
 * toggle that one test enables is switched off after every test.
 */
package com.vk.auth.modal.mvk

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.vk.accountmanager.data.AccountData
import com.vk.accountmanager.di.AccountManagerComponent
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.common.R
import com.vk.auth.main.SignInTest
import com.vk.auth.main.signInThroughScreens
import com.vk.auth.modal.base.ModalAuthHostActivity
import com.vk.auth.modal.base.ModalAuthInfo
import com.vk.di.context.applicationDiContext
import com.vk.di.diComponent
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.multiaccount.impl.MultiAccountSwitcherImpl
import com.vk.toggle.anonymous.SakFeatures
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The QR sign-in's confirmation sheet, opened in its host activity as a scanned code opens it, Ann signed in on the device. */
@RunWith(RobolectricTestRunner::class)
class MvkAuthFragmentTest : SignInTest({ register(SignInApiServer.Account(UserId(8), "79007654321", null, "pw")) }) {

    // Runs before each test so the device has a signed-in user for the sheet to offer; the account
    // registered in the constructor is only known to the server here, not signed in.
    @Before
    fun signedInOnTheDevice() {
        signInThroughScreens(Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get(), "ann@example.org", "right-pass")
    }

    // Turns off the toggle that theSelectorShowsTheAccountAndTheOnePickedConfirms enables, so the
    // next test starts with the selector off whatever this one set.
    @After
    fun end() {
        SakFeatures.toggleManager().setEnabled(SakFeatures.Type.FEATURE_VKC_QR_ACCOUNT_SELECTION, false)
    }

    // Builds and sets up the host with the sheet's info in EXTRA_INFO, then idles the main looper
    // so the dialog fragment is shown before the caller looks it up. A token the server never
    // issued, such as "expired", still opens the sheet and only fails on confirm.
    private fun open(token: String) = Robolectric.buildActivity(ModalAuthHostActivity::class.java,
        Intent(app, ModalAuthHostActivity::class.java).putExtra(ModalAuthHostActivity.EXTRA_INFO,
            ModalAuthInfo(token, "Example", "Firefox, Linux", "Moscow", appName = "example.com", userName = "Ann", login = "79001234567"))
    ).setup().also { shadowOf(Looper.getMainLooper()).idle() }

    // Assumes the sheet is already shown: the !! calls throw if the fragment has no dialog or
    // window yet, which is why open idles first.
    private fun sheetView(activity: ModalAuthHostActivity): View =
        (activity.supportFragmentManager.findFragmentByTag("modal_auth") as DialogFragment).dialog!!.window!!.decorView

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun continueAllowsTheSignInAsTheSignedInUserAndClosesTheHost() {
        // A fresh token from the server, so qrCodeAllowedBy can later report who confirmed this
        // particular code.
        val token = server.showQrCode()
        val activity = open(token).get()
        val sheet = sheetView(activity)
        // The button's first line names the ModalAuthInfo userName, and the description ends with
        // its appName.
        assertEquals("Continue as Ann", sheet.findViewById<TextView>(R.id.qr_login_btn_first_line).text.toString())
        assertTrue(sheet.findViewById<TextView>(R.id.vk_modal_auth_text).text.endsWith("example.com"))

        // Clicking the button's content view sends the confirmation; idling lets the request and
        // the host's finish run before the checks.
        sheet.findViewById<View>(R.id.qr_login_btn_content).performClick()
        idle()

        // The user signed in during setup is expected to be recorded as the confirmer, with id 42.
        assertEquals(UserId(42), server.qrCodeAllowedBy(token))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusedCodeShowsTheErrorWhoseCloseLeavesTheSheet() {
        // A token the server does not know makes the confirmation fail, which shows an alert
        // instead of closing the host.
        val activity = open("expired").get()
        sheetView(activity).findViewById<View>(R.id.qr_login_btn_content).performClick()
        idle()

        // The alert is found as the latest dialog Robolectric saw shown, not through the fragment
        // manager.
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.vk_qr_auth_error_description), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(activity.isFinishing)
        // The host stays open until the alert's negative button is pressed; that press closes it.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSelectorShowsTheAccountAndTheOnePickedConfirms() {
        // Bob signed in on this device before
        val bobs = server.directAuth(VkAuthState.create("79007654321", "pw", null)).blockingGet()
        // Adds the second account to the device's account manager with the token and secret from a
        // direct auth, so the switcher can list it next to the signed-in user.
        diComponent(app.applicationDiContext(), AccountManagerComponent::class).accountManagerRepository
            .addAccount(AccountData(UserId(8), "79007654321", bobs.accessToken!!, bobs.secret!!, 3600, null, 1L, 0, null))
        // The selector is shown with the account-selection feature on and given the "dropdown_top"
        // value; end() turns the feature off again.
        SakFeatures.toggleManager().setEnabled(SakFeatures.Type.FEATURE_VKC_QR_ACCOUNT_SELECTION, true)
        SakFeatures.toggleManager().setValue(SakFeatures.Type.FEATURE_VKC_QR_ACCOUNT_SELECTION, "dropdown_top")
        val token = server.showQrCode()
        val activity = open(token).get()
        val sheet = sheetView(activity)
        val selector = sheet.findViewById<View>(R.id.selector)
        assertEquals(View.VISIBLE, selector.visibility)
        // The selector starts on the signed-in user, shown by its login with a leading plus.
        assertEquals("+79001234567", selector.findViewById<TextView>(R.id.user_info).text.toString())

        selector.performClick()
        idle()
        // Clicking the selector opens the multi-account switcher as a dialog fragment under its
        // TAG; item 1 is expected to be the account added above.
        val switcher = activity.supportFragmentManager.findFragmentByTag(MultiAccountSwitcherImpl.TAG) as DialogFragment
        (switcher.dialog as AlertDialog).listView.performItemClick(null, 1, 1L)
        idle()
        // Picking an account does not confirm anything by itself: the token stays unallowed until
        // continue_button is pressed.
        assertNull(server.qrCodeAllowedBy(token))
        sheet.findViewById<View>(R.id.continue_button).performClick()
        idle()

        // The code is confirmed as the picked account, id 8, not as the user signed in during
        // setup.
        assertEquals(UserId(8), server.qrCodeAllowedBy(token))
    }
}
