/*
 * Runs the SMS access check that authRouter.openCheckAccess starts, against a server holding one
 * account. openCheck routes the check data for a token and builds the host from the started
 * intent. With a token from a real direct auth, one code is sent and resend starts disabled. A
 * wrong code then shows an error and approves nothing, while the right code approves access once,
 * finishes the host and reports no cancel. With an unknown token no code goes out, an error shows,
 * resend is enabled, and destroying the host reports one cancel.
 */
package com.vk.auth.verification.checkaccess

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.common.R
import com.vk.auth.verification.base.enterCode
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.AuthLib
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.endSignInTest
import com.vk.auth.main.startSignInTest
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.states.VkAuthState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmsCheckAccessTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SignInApiServer().apply {
        register(SignInApiServer.Account(UserId(42), "79001234567", null, "right-pass"))
    }
    private val approved = mutableListOf<String>()
    /**
     * Counts onAccessFlowCancel calls, so the tests can tell one cancel from none or several.
     */
    private var cancelled = 0

    @Before
    fun start() {
        startSignInTest(app, server)
        AuthLib.addListener(object : AuthCallback {
            override fun onAccessApproved(access: String) { approved += access }
            override fun onAccessFlowCancel() { cancelled++ }
        })
    }

    @After
    fun reset() = endSignInTest()

    /** The router opens the check for [satToken]; the host starts with it. */
    private fun openCheck(satToken: String) = VkClientAuthLib.authRouter
        .openCheckAccess(VkCheckAccessRequiredData(satToken, true, "+7 *** ***-**-67", true))
        .let { Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup() }
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun theCodeSentByTheRouterApprovesTheAccessOnce() {
        val session = server.directAuth(VkAuthState.create("79001234567", "right-pass", null)).blockingGet().accessToken
        val activity = openCheck(session).get()
        // single() requires exactly one code to have been sent by the time the check opens.
        val code = server.sentCodes.getValue("79001234567").single()
        assertFalse(activity.findViewById<View>(R.id.check_resend).isEnabled)

        // Picks a wrong code that cannot equal the real one: 000000, or 111111 if 000000 happens
        // to be the real code.
        activity.enterCode("000000".takeIf { it != code } ?: "111111")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_text).visibility)
        assertTrue(approved.isEmpty())

        activity.enterCode(code)
        assertEquals(1, approved.size)
        assertTrue(activity.isFinishing)
        assertEquals(0, cancelled)
    }

    @Test
    fun aCodeThatCannotBeSentMayBeAskedForAgainAndLeavingCancels() {
        val host = openCheck("no-such-session")
        val activity = host.get()
        assertTrue(server.sentCodes.isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.error_text).visibility)
        assertTrue(activity.findViewById<View>(R.id.check_resend).isEnabled)

        // Leaving means taking the host through pause, stop and destroy, and that alone must
        // report the cancel.
        host.pause().stop().destroy()
        assertEquals(1, cancelled)
        assertTrue(approved.isEmpty())
    }
}
