/*
 * Tests two sheets against the SignInTest server, which holds the signed-in account. The ESIA
 * already-bound sheet either signs in with the given auth state or opens phone entry. The
 * phone-confirmation sheet is reached either as the second factor of a sign-in through
 * DefaultAuthActivity or shown directly with a masked phone and session id. A shared press helper
 * idles, finds the sheet by tag, clicks the labelled button, idles again and returns the next
 * started activity. Results are read from the signed-in list and from the codes the server sent to
 * each phone.
 */
package com.vk.auth.oauth.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.enterphone.EnterPhoneFragment
import com.vk.auth.main.signInThroughScreens
import com.vk.auth.verification.base.enterCode
import com.vk.superapp.core.api.models.ValidationType
import androidx.fragment.app.FragmentActivity
import com.vk.auth.main.SignInTest
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.states.VkAuthState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ESIA-already-bound and phone-confirmation sheets, on the sign-in stand-in with Ann's account. */
@RunWith(RobolectricTestRunner::class)
class BoundAndConfirmationSheetsTest : SignInTest() {

    /**
     * JUnit creates a new test instance for every test, so each test's sheets go on a fresh
     * activity.
     */
    private val activity: Activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Presses [label] on the sheet shown under [tag]; gives what opened next (a page, or a sign-in screen), if anything. */
    private fun press(tag: String, label: String): Intent? = press(activity as FragmentActivity, tag, label)

    /**
     * Idles first so that a sheet shown by a just-finished call is attached before the lookup. The
     * started intent is read from the application's shadow, so intents started from any activity
     * are seen; null means nothing was started.
     */
    private fun press(activity: FragmentActivity, tag: String, label: String): Intent? {
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(tag) as ModalBottomSheet
        buttons(sheet.dialog!!.window!!.decorView).first { it.text == label }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    /**
     * The state carries the signed-in account's credentials, so signing in through the sheet logs
     * in that account.
     */
    private fun showEsia() = EsiaAlreadyBoundModal(VkAuthState.create("ann@example.org", "right-pass", null), activity).show()

    @Test
    fun esiaSignInGoesOnAsTheBoundAccount() {
        showEsia()
        press("EsiaAlreadyBoundModal", "Sign in to that account")
        assertEquals(listOf(UserId(42)), signedIn)
    }

    @Test
    fun esiaOtherPhoneOpensThePhoneEntryWithoutSignIn() {
        showEsia()
        assertEquals(EnterPhoneFragment::class.java.name, press("EsiaAlreadyBoundModal", "Use another phone")!!.getStringExtra("screen"))
        // The phone route opens no sign-in on its own.
        assertTrue(signedIn.isEmpty())
    }

    /** A sign-in whose second factor is the phone's confirmation shows the sheet over the sign-in host. */
    @Test
    fun confirmingThePhoneOfASignInSendsACodeWhoseCheckSignsIn() {
        // Makes the server ask for phone confirmation as the second factor of account 42, so the
        // sign-in below stops at the PhoneConfirmation sheet over the host.
        server.requireSecondFactor(UserId(42), ValidationType.PHONE_OAUTH_CONFIRMATION)
        val host = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        signInThroughScreens(host, "ann@example.org", "right-pass")
        // Uses the overload that takes the host, because this sheet is on DefaultAuthActivity and
        // not on the field activity.
        press(host, "PhoneConfirmation", "Yes, send the code")
        // the confirmation's code, then the one that the opened check asks for
        assertEquals(2, server.sentCodes["79001234567"]!!.size)
        assertTrue(com.vk.auth.main.showsCodeCheck())
        // No sign-in happens before the code is checked.
        assertTrue(signedIn.isEmpty())

        // The last code sent to the phone is the one the open check expects.
        host.enterCode(server.sentCodes.getValue("79001234567").last())
        assertEquals(listOf(UserId(42)), signedIn)
    }

    @Test
    fun anotherNumberStartsTheSignUpOfTheSession() {
        // The sheet here gets only the masked phone and the session id "sid-1", with
        // finishActivity set.
        PhoneConfirmationModal("+7 900 ***-**-67", "sid-1").show(activity, finishActivity = true)
        val page = press("PhoneConfirmation", "Use another number")!!.data!!
        // The sign-up page receives the session as its sid query parameter, and no code is sent on
        // this route.
        assertEquals("/signup" to "sid-1", page.path to page.getQueryParameter("sid"))
        assertTrue(server.sentCodes.isEmpty())
    }
}
