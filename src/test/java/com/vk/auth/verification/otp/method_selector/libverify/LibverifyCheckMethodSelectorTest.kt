/*
 * Runs the libverify branch of sign-in. SignInTest's server answers the login with a "libverify"
 * next step for UserId(42), and LibverifyCheckMethodSelectorFragment takes over. Whether
 * READ_PHONE_STATE is granted decides the path. Without it, a rationale sheet tagged
 * "phonePermissions" appears, and declining leads to an SMS code check. With it, there is no sheet
 * and no SMS, and a number to call is shown with a timer. The activity controller is kept in host
 * so that @After can destroy it, ending the fragment and its pending timer work between tests.
 */
package com.vk.auth.verification.otp.method_selector.libverify

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.R
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.SignInTest
import com.vk.auth.screendata.LibverifyScreenData
import com.vk.auth.verification.base.enterCode
import com.vk.auth.verification.libverify.LibverifyControllerProviderImpl
import com.vk.dto.common.id.UserId
import com.vk.permission.dialog.PermissionDialog
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.api.models.AuthAnswer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LibverifyCheckMethodSelectorTest : SignInTest({ askNextStep(UserId(42), "libverify") }) {

    // Nullable, so closeHost does nothing for a test that never opened the screen.
    private var host: ActivityController<DefaultAuthActivity>? = null

    @After
    fun closeHost() {
        host?.destroy()
    }

    /** Ann types her phone on the login screen; the server's next step is libverify, whose method selector opens in the host. */
    private fun openCheck(): DefaultAuthActivity {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the phone is typed.
        host = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup()
        val activity = host!!.get()
        activity.findViewById<EditText>(R.id.email_or_phone).setText("79001234567")
        activity.findViewById<View>(R.id.continue_btn).performClick()
        // Runs the queued login request and the fragment transaction that shows the selector.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    // Returns null when no rationale sheet is shown. single() fails the test unless exactly one
    // selector fragment is present, since the sheet lives in that fragment's child fragment
    // manager.
    private fun rationale(activity: DefaultAuthActivity): PermissionDialog? = activity.supportFragmentManager.fragments
        .filterIsInstance<LibverifyCheckMethodSelectorFragment>().single()
        .childFragmentManager.findFragmentByTag("phonePermissions") as PermissionDialog?

    private fun View.button(text: String): Button? = when {
        this is Button && this.text == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).button(text) }
        else -> null
    }

    @Test
    fun withoutThePhonesStateTheSmsCodeSignsThePhonesOwnerIn() {
        val activity = openCheck()
        val sheet = rationale(activity)!!
        // "Not now" declines the rationale, and idle() then lets the fragment continue without the
        // phone state.
        sheet.dialog!!.window!!.decorView.button("Not now")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // sentSms maps a number to the SMS codes sent to it. single() asserts that exactly one SMS
        // went to this number.
        val code = (AuthLibBridge.libverifyController as LibverifyControllerProviderImpl).sentSms.getValue("79001234567").single()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.check_code).visibility)
        // Picks a code certain to be wrong: if the sent code is 111111 it enters 222222, otherwise
        // it enters 111111.
        activity.enterCode(if (code == "111111") "222222" else "111111")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_text).visibility)
        assertTrue(signedIn.isEmpty())
        // the login check's session, sent before its check passed, signs no one in
        val sid = activity.supportFragmentManager.fragments.filterIsInstance<LibverifyCheckMethodSelectorFragment>().single()
            .requireArguments().getParcelable<LibverifyScreenData.MethodSelectorAuth>("screenData")!!.sid
        val early = SuperappBridges.superappApi.auth.directAuth(VkAuthState.create("79001234567", "", sid, isPhoneSid = true)).blockingGet()
        assertEquals(AuthAnswer.ERROR_INVALID_CLIENT, early.error)

        // The correct code still signs in after a failed attempt, so a wrong entry does not end
        // the check.
        activity.enterCode(code)
        assertEquals(listOf(UserId(42)), signedIn)
    }

    @Test
    fun withThePhonesStateTheCallToTheGivenNumberSignsIn() {
        // The permission is granted before the screen opens, so the fragment sees it on its first
        // check and never shows the rationale.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = openCheck()
        assertNull(rationale(activity))
        assertTrue((AuthLibBridge.libverifyController as LibverifyControllerProviderImpl).sentSms.isEmpty())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.check_code).visibility)
        // The number to call is shown in call_in_phone; the test checks only its leading digits.
        assertTrue(activity.findViewById<TextView>(R.id.call_in_phone).text.contains("+7800"))

        // Tapping make call and draining the looper signs in without any code being typed.
        activity.findViewById<View>(R.id.call_in_make_call).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(UserId(42)), signedIn)
    }

    @Test
    fun theNumberToCallLapsesAfterTwoMinutes() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = openCheck()
        val call = activity.findViewById<View>(R.id.call_in_make_call)
        assertTrue(call.isEnabled)

        // idleFor advances the looper's clock by two minutes and runs every timer tick due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2))
        assertTrue(!call.isEnabled)
        // When the time is up, the call button is disabled and the timer text shows zero seconds.
        assertTrue(activity.findViewById<TextView>(R.id.call_in_timer).text.contains(" 0 s"))
    }

    @Test
    fun thePhonesStateAllowedFromTheSheetTurnsTheCheckToACall() {
        val activity = openCheck()
        // "Allow" triggers a system permission request. Robolectric records the request but does
        // not answer it, so the test supplies the answer itself.
        rationale(activity)!!.dialog!!.window!!.decorView.button("Allow")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), request.requestedPermissions.toList())
        // Granting on the application before calling onRequestPermissionsResult keeps later
        // permission checks on the context consistent with the reported result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.call_in_make_call).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.check_code).visibility)
        // After the grant, the subtitle asks for a call from the masked number, and the code field
        // stays hidden.
        assertEquals("Call from *********67 to confirm the number", activity.findViewById<TextView>(R.id.check_subtitle).text.toString())
    }
}
