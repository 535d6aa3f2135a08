/*
 * Exercises VkValidatePhoneDelegate against the server from SignInTest, using a Screen that
 * records every loading flag and error message. The success case first gets a sid the server knows
 * from validateAccount. It then expects one code sent, loading switched on and off, and the OTP
 * method selector started with that sid. It also expects the callback to hear only the first auth
 * result that follows. With an unknown sid, the server's message must appear on screen and reach
 * the callback, and no activity may start.
 */
package com.vk.auth.delegates.validatephone

import android.content.Context
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthLib
import com.vk.dto.common.id.UserId
import com.vk.auth.delegates.AuthCallback
import com.vk.auth.main.SignInTest
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.utils.ErrorHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkValidatePhoneDelegateTest : SignInTest() {
    /**
     * Records calls instead of drawing anything; errorHandlerHost gives the delegate a Context.
     */
    private class Screen(override val errorHandlerHost: Context) : ValidatePhoneView {
        val loading = mutableListOf<Boolean>()
        val messages = mutableListOf<String>()
        override fun setLoading(loading: Boolean) { this.loading += loading }
        /**
         * Dialog texts get a "dialog: " prefix, so a test can tell a dialog from an inline
         * message; the failure test expects the bare text.
         */
        override fun showErrorDialog(errorInfo: ErrorHelper.ErrorInfo) { messages += "dialog: ${errorInfo.message}" }
        override fun showErrorMessage(message: String) { messages += message }
    }

    /**
     * Built on first use from the app that SignInTest provides.
     */
    private val screen by lazy { Screen(app) }
    private val errors = mutableListOf<Throwable>()
    private val heard = mutableListOf<UserId>()
    private val callback = object : AuthCallback {
        // The !! makes a null error fail the test instead of being recorded.
        override fun onError(throwable: Throwable?) { errors += throwable!! }
        override fun onSuccess(authResult: AuthResult) { heard += authResult.userId }
    }

    /**
     * Only the sid differs between the two tests; the raw and formatted numbers stay the same.
     */
    private fun phoneData(sid: String) = VerificationScreenData.Phone("79001234567", "+7 900 123-45-67", sid, canSkip = false, isAuth = true)

    @Test
    fun aCodeGoesToThePhoneAndItsCheckOpens() {
        // The session is opened on the server directly, so the delegate's request carries a sid
        // the server accepts; blockingFirst waits for the first emission.
        val sid = server.validateAccount("+79001234567", false, false, emptyMap()).blockingFirst().sid!!
        val data = phoneData(sid)

        VkValidatePhoneDelegate(screen, VkClientAuthLib.authRouter).validatePhone(data, VkAuthMetaInfo(), isLogin = true, callback)

        // sentCodes is keyed by the digits without the plus sign; a size of 1 means the delegate
        // asked for a code exactly once.
        assertEquals(1, server.sentCodes["79001234567"]?.size)
        // The order in the list shows that setLoading(true) came before the request and
        // setLoading(false) after it.
        assertEquals(listOf(true, false), screen.loading)
        assertNotNull(data.validatePhoneResult)
        // nextStartedActivity takes the intent the router started. The opened screen's class name
        // travels in the "screen" extra and the sid inside the "screen_args" bundle.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(com.vk.auth.verification.otp.method_selector.OTPCheckMethodSelectorFragment::class.java.name, opened.getStringExtra("screen"))
        assertEquals(sid, opened.getBundleExtra("screen_args")?.getString("check_validation_sid"))
        assertEquals(emptyList<Throwable>(), errors)

        // The sign-in that the code check ends in reaches the caller, once.
        AuthLib.handleAuthResult(AuthResult("code-session", "secret", UserId(42)))
        // A second result for the same user must not reach the callback again, so heard keeps a
        // single entry.
        AuthLib.handleAuthResult(AuthResult("next-session", "secret", UserId(42)))
        assertEquals(listOf(UserId(42)), heard)
    }

    @Test
    fun anUnknownSessionShowsTheErrorAndTellsTheCaller() {
        VkValidatePhoneDelegate(screen, VkClientAuthLib.authRouter).validatePhone(phoneData("no-such-session"), VkAuthMetaInfo(), isLogin = true, callback)

        // The server's text is shown through showErrorMessage, without the dialog prefix, and the
        // same text reaches the callback.
        assertEquals(listOf("Unknown session"), screen.messages)
        assertEquals("Unknown session", errors.single().message)
        assertEquals(listOf(true, false), screen.loading)
        // Null means no activity was started for the unknown session.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
