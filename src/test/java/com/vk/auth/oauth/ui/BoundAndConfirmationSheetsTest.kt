package com.vk.auth.oauth.ui

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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

    private val activity: Activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Presses [label] on the sheet shown under [tag]; gives the page that opened next, if any. */
    private fun press(tag: String, label: String): Uri? {
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as ModalBottomSheet
        buttons(sheet.dialog!!.window!!.decorView).first { it.text == label }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity?.data
    }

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
        assertEquals("/auth/phone", press("EsiaAlreadyBoundModal", "Use another phone")!!.path)
        assertTrue(signedIn.isEmpty())
    }

    @Test
    fun confirmingThePhoneSendsACodeAndOpensItsCheck() {
        val sid = server.validateAccount("79001234567", false, false, emptyMap()).blockingFirst().sid!!
        PhoneConfirmationModal("+7 900 ***-**-67", sid).show(activity, finishActivity = false)
        val page = press("PhoneConfirmation", "Yes, send the code")!!
        assertEquals(1, server.sentCodes["79001234567"]!!.size)
        assertEquals("/verify" to sid, page.path to page.getQueryParameter("sid"))
    }

    @Test
    fun anotherNumberStartsTheSignUpOfTheSession() {
        PhoneConfirmationModal("+7 900 ***-**-67", "sid-1").show(activity, finishActivity = true)
        val page = press("PhoneConfirmation", "Use another number")!!
        assertEquals("/signup" to "sid-1", page.path to page.getQueryParameter("sid"))
        assertTrue(server.sentCodes.isEmpty())
    }
}
