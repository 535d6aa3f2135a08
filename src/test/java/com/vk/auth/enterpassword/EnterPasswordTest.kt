/*
 * Opens EnterPasswordFragment in DefaultAuthActivity with the strong-password feature toggled off
 * or on, and checks what the sign-up keeps. With the toggle off, submit checks a minimum length
 * and that both fields match before storing the password in signUpDataHolder. With it on, each
 * typed value is judged by the server, with timing driven by a TestScheduler installed as the
 * computation scheduler. The strength bar's text and the button state follow that judgement.
 * close() destroys the activity and turns the toggle off again, so the global feature state does
 * not carry into the next test.
 */
package com.vk.auth.enterpassword

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.R
import com.vk.auth.main.SignInTest
import com.vk.auth.main.VkClientAuthLib
import com.vk.toggle.anonymous.SakFeatures
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EnterPasswordTest : SignInTest() {
    private var host: org.robolectric.android.controller.ActivityController<DefaultAuthActivity>? = null
    /**
     * Installed as the computation scheduler in open(), so delayed work on that scheduler runs
     * only when the test calls advanceTimeBy.
     */
    private val clock = TestScheduler()

    private fun open(strong: Boolean): DefaultAuthActivity {
        SakFeatures.toggleManager().setEnabled(SakFeatures.Type.FEATURE_STRONG_PASSWORD, strong)
        // Installed before the screen is built, so any computation-scheduler use during setup
        // already gets clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // open only starts an intent, and Robolectric does not launch it. The next line builds the
        // activity from the recorded intent, then the main looper is drained so the fragment is in
        // place.
        DefaultAuthActivity.open(app, EnterPasswordFragment::class.java, null)
        host = Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return host!!.get()
    }

    @After
    fun close() {
        host?.destroy()
        // The toggle is process-wide; resetting it here means the next test starts with strong
        // mode off.
        SakFeatures.toggleManager().setEnabled(SakFeatures.Type.FEATURE_STRONG_PASSWORD, false)
    }

    private fun DefaultAuthActivity.type(password: String, confirm: String) {
        findViewById<EditText>(R.id.vk_password).setText(password)
        findViewById<EditText>(R.id.vk_confirm_password).setText(confirm)
    }

    /**
     * Returns the error text only while the error view is visible, and null otherwise, so a hidden
     * stale message counts as no error.
     */
    private fun DefaultAuthActivity.submit(): String? {
        findViewById<View>(R.id.continue_btn).performClick()
        val error = findViewById<TextView>(R.id.error_text)
        return error.text.toString().takeIf { error.visibility == View.VISIBLE }
    }

    @Test
    fun aLongEnoughPasswordTypedTwiceIsKeptForTheSignUp() {
        val activity = open(strong = false)

        // "short" has 5 characters, under the 8 the message names.
        activity.type("short", "short")
        assertEquals("The password must have at least 8 characters", activity.submit())
        // The confirmation differs only in the case of its last letter, so the comparison of the
        // two fields is case-sensitive.
        activity.type("long-enough", "long-enougH")
        assertEquals("The passwords differ", activity.submit())
        // Neither failed submit stored a password.
        assertNull(VkClientAuthLib.signUpDataHolder.password)

        activity.type("long-enough", "long-enough")
        activity.submit()
        assertEquals("long-enough", VkClientAuthLib.signUpDataHolder.password)
    }

    @Test
    fun inStrongModeTheServerJudgesThePasswordAsItIsTyped() {
        val activity = open(strong = true)
        val bar = activity.findViewById<VkEnterPasswordProgressBarView>(R.id.password_strength)
        val button = activity.findViewById<View>(R.id.continue_btn)
        fun typeAndWait(password: String): String {
            activity.findViewById<EditText>(R.id.vk_password).setText(password)
            // Advancing virtual time by 300 ms lets delayed work on the computation scheduler
            // fire; idling the main looper then delivers the result to the bar.
            clock.advanceTimeBy(300, TimeUnit.MILLISECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            return bar.findViewById<TextView>(R.id.text).text.toString()
        }

        // In strong mode the message names a minimum of 6 rather than 8, and a too-short value
        // keeps continue disabled.
        assertEquals("The password must have at least 6 characters", typeAndWait("abc"))
        assertFalse(button.isEnabled)
        // A weak but long-enough password is reported as easy to guess, yet it enables the button.
        assertEquals("The password is easy to guess", typeAndWait("12345678"))
        assertTrue(button.isEnabled)
        assertEquals("Strong password", typeAndWait("Str0ng-pass"))
        assertEquals(View.VISIBLE, bar.visibility)

        // No length or equality check: the server's judgement was enough.
        button.performClick()
        assertEquals("Str0ng-pass", VkClientAuthLib.signUpDataHolder.password)
    }
}
