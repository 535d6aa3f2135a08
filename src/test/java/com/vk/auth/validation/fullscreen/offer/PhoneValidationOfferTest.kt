/*
 * Exercises the full-screen phone validation offer, opened through the sign-in host's screenOpener
 * with a sid from a fresh validation session of user 42. When skipping is allowed, the call button
 * sends a code and opens its check. When it is not, a dialog asks again: its positive button sends
 * nothing, and its negative button goes on to the code. The unknown-number button opens the phone
 * change page, and the toolbar's Later control reports LATER and finishes the host.
 */
package com.vk.auth.validation.fullscreen.offer

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.R
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.SignInTest
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.showsCodeCheck
import com.vk.auth.validation.VkPhoneValidationErrorReason
import com.vk.auth.validation.internal.PhoneValidationContract.SkipBehaviour
import com.vk.auth.validation.internal.PhoneValidationContract.ValidationDialogMetaInfo
import com.vk.dto.common.id.UserId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PhoneValidationOfferTest : SignInTest() {

    /** The server asks Ann to confirm her phone; the offer opens in the sign-in host. */
    private fun openOffer(canSkip: Boolean): DefaultAuthActivity {
        // The sid ties the offer to the server's validation session, which the later code requests
        // use.
        val sid = server.checkPhoneValidation(UserId(42), true, null).blockingGet().sid
        val host = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        host.screenOpener.openVerificationAskNumber(ValidationDialogMetaInfo(null, "79001234567", sid, canSkip, SkipBehaviour.NOTHING))
        idle()
        return host
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun DefaultAuthActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun codeOpened() {
        // the confirmation's code, then the one that the opened check asks for
        assertEquals(2, server.sentCodes["79001234567"]?.size)
        assertTrue(showsCodeCheck())
    }

    @Test
    fun confirmingTheNumberSendsACodeAndOpensItsCheck() {
        val host = openOffer(canSkip = true)
        // When skipping is allowed, the separate call-confirm view stays hidden.
        assertEquals(View.GONE, host.findViewById<View>(R.id.vk_auth_validation_offer_dialog_call_confirm).visibility)

        host.click(R.id.vk_auth_validation_offer_dialog_call)
        codeOpened()
    }

    @Test
    fun withoutSkipTheCallButtonAsksOnceMoreAndCancelKeepsTheOffer() {
        val host = openOffer(canSkip = false)
        assertEquals("Confirm the number", host.findViewById<Button>(R.id.vk_auth_validation_offer_dialog_call).text.toString())

        host.click(R.id.vk_auth_validation_offer_dialog_call)
        val question = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(question.isShowing)
        // The positive button backs out here, as the check below shows: no code has been sent.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // No map entry at all means no code was ever sent to the number.
        assertEquals(null, server.sentCodes["79001234567"])

        host.click(R.id.vk_auth_validation_offer_dialog_call)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        codeOpened()
    }

    @Test
    fun anUnknownNumberOpensThePhonesChangeAndLaterPutsTheConfirmationOff() {
        val reasons = mutableListOf<VkPhoneValidationErrorReason>()
        VkClientAuthLib.addCallback(object : AuthCallback {
            override fun onPhoneValidationError(reason: VkPhoneValidationErrorReason) { reasons += reason }
        })
        val host = openOffer(canSkip = true)
        host.click(R.id.vk_auth_validation_offer_dialog_unknown_call)
        assertEquals("/phone/change", shadowOf(host).nextStartedActivity.data!!.path)

        val close = ArrayList<View>()
        // The Later control is matched by its content description, not visible text, and only
        // inside the toolbar.
        host.findViewById<View>(R.id.vk_auth_toolbar).findViewsWithText(close, "Later", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        close.single().performClick()
        idle()
        assertEquals(listOf(VkPhoneValidationErrorReason.LATER), reasons)
        // Putting the confirmation off reports LATER exactly once and also finishes the host.
        assertTrue(host.isFinishing)
    }
}
