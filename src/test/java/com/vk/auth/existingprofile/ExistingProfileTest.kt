/*
 * Shows the existing-profile password screen for a phone whose profile the sign-up found, opened
 * in DefaultAuthActivity from the recorded start intent. With silentAuth off, a wrong password
 * shows the error and the right one signs user 42 in. With silentAuth on, the test first runs a
 * real code check on the server and stores the resulting sid in signUpDataHolder; continuing with
 * no password then signs in. reset() destroys the activity after each test.
 */
package com.vk.auth.existingprofile

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.R
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.SignInTest
import com.vk.auth.screendata.VkExistingProfileScreenData
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.auth.VkAuthProfileInfo
import com.vk.superapp.bridges.SuperappBridges
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExistingProfileTest : SignInTest() {
    private var host: org.robolectric.android.controller.ActivityController<DefaultAuthActivity>? = null

    @After
    fun reset() {
        host?.destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The sign-up found a profile for the phone; the host shows its screen. */
    private fun profileScreen(silentAuth: Boolean): DefaultAuthActivity {
        // The two booleans are passed by position; the last one is silentAuth, which is the value
        // the tests vary.
        val data = VkExistingProfileScreenData("+79001234567", VkAuthProfileInfo("Ann", "Lee", null), true, silentAuth)
        // The screen data travels as arguments built by RationaleRequest.createArgs. open only
        // records a start intent, which the next line turns into a live activity.
        DefaultAuthActivity.open(app, ExistingProfileNeedPasswordFragment::class.java, RationaleRequest.createArgs(data))
        host = Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        idle()
        return host!!.get()
    }

    @Test
    fun aWrongPasswordShowsTheErrorAndTheRightOneSignsIn() {
        val activity = profileScreen(silentAuth = false)
        assertEquals("Ann Lee", activity.findViewById<TextView>(R.id.profile_name).text.toString())
        val password = activity.findViewById<EditText>(R.id.vk_password)

        password.setText("wrong-pass")
        activity.findViewById<View>(R.id.continue_btn).performClick()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.existing_profile_error).visibility)
        // signedIn comes from SignInTest; an empty list means the wrong password signed nobody in.
        assertTrue(signedIn.isEmpty())

        password.setText("right-pass")
        activity.findViewById<View>(R.id.continue_btn).performClick()
        idle()
        assertEquals(listOf(UserId(42)), signedIn)
    }

    @Test
    fun withoutAPasswordThePhoneCheckedInTheSessionSignsIn() {
        // The sign-up's phone step left its session, which checked this phone's code.
        val sid = server.validateAccount("+79001234567", false, false, emptyMap()).blockingFirst().sid!!
        // The app's own verification API sends the code and then checks it. The code checked is
        // the last one the server recorded for the number.
        val verification = SuperappBridges.superappApi.verification
        verification.authSendOtp(sid, "key").blockingFirst()
        // The sid the check returns is stored in the sign-up holder, so the screen continues with
        // the session that checked the code.
        VkClientAuthLib.signUpDataHolder.sid = verification.authCheckOtp(sid, server.sentCodes.getValue("79001234567").last(), "key", null).blockingFirst().sid
        val activity = profileScreen(silentAuth = true)
        // In silent mode the forget-password link is visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.forget_password).visibility)

        // Continue is pressed with the password field left empty.
        activity.findViewById<View>(R.id.continue_btn).performClick()
        idle()
        assertEquals(listOf(UserId(42)), signedIn)
    }
}
