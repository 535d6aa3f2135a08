/*
 * Checks how sign-in reacts to second factors and to errors. An SMS factor sends a code whose
 * entry signs user 42 in, while an app factor opens its check with method=app and sends no SMS.
 * BaseAuthObserver shows the OTP message for wrong_otp, the common message when the server text is
 * blank, and otherwise the server text.
 */
package com.vk.auth.base

import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.AuthStrings
import com.vk.auth.main.AuthRouter
import com.vk.auth.main.SignInTest
import com.vk.auth.main.showsCodeCheck
import com.vk.auth.main.signInThroughScreens
import com.vk.auth.verification.base.enterCode
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.core.api.models.AuthAnswer
import com.vk.superapp.core.api.models.ValidationType
import com.vk.superapp.core.errors.CommonError
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthObserverTest : SignInTest() {
    /** Signs in by the login screen and then the password screen. */
    private fun signIn(login: String, password: String): DefaultAuthActivity {
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        signInThroughScreens(activity, login, password)
        return activity
    }

    @Test
    fun smsSecondFactorSendsACodeWhoseCheckOnTheAppsScreenSignsIn() {
        // The server is told to demand the factor for user 42 before the sign-in starts.
        server.requireSecondFactor(UserId(42), ValidationType.SMS)
        val activity = signIn("ann@example.org", "right-pass")

        assertTrue(showsCodeCheck())
        assertTrue(signedIn.isEmpty())
        // The last code sent to the account's phone number is entered on the check screen, which
        // completes the sign-in.
        activity.enterCode(server.sentCodes.getValue("79001234567").last())
        assertEquals(listOf(UserId(42)), signedIn)
    }

    @Test
    fun appSecondFactorOpensItsCheckWithNoCodeSent() {
        server.requireSecondFactor(UserId(42), ValidationType.APP)
        signIn("ann@example.org", "right-pass")

        // No entry at all for the number means no code was sent.
        assertNull(server.sentCodes["79001234567"])
        assertEquals("app", shadowOf(app).nextStartedActivity.data!!.getQueryParameter("method"))
    }

    @Test
    fun otpErrorsShowTheirOwnTextAndBlankServerTextTheCommonOne() {
        val shown = mutableListOf<String>()
        // A view that only records messages, so the observer's choice of text can be read from the
        // list.
        val view = object : AuthView {
            override fun showErrorMessage(message: String) { shown += message }
            override fun showProgress(show: Boolean) = Unit
        }
        val router: AuthRouter = VkClientAuthLib.authRouter
        // The observer is built directly, outside any screen, with the recording view and the
        // library's router.
        val observer = BaseAuthObserver(app, { view }, { VkClientAuthLib.signUpStrategy }, { }, { router }, VkAuthMetaInfo(), { }, CompositeDisposable())
        val state = VkAuthState.create("ann@example.org", "x", null)
        // The same error, wrapping a plain RuntimeException, goes with each of the three answers.
        val error = CommonError(RuntimeException())

        // In order: wrong_otp shows the OTP message and ignores "X"; a blank " " falls back to the
        // common message; non-blank text is shown as it is.
        observer.onAuthAnswer(state, AuthAnswer(error = "wrong_otp", errorDescription = "X"), error)
        observer.onAuthAnswer(state, AuthAnswer(error = "invalid_client", errorDescription = " "), error)
        observer.onAuthAnswer(state, AuthAnswer(error = "invalid_client", errorDescription = "Server text"), error)

        assertEquals(
            listOf(app.getString(AuthStrings.wrongOtpMessage), app.getString(AuthStrings.commonErrorMessage), "Server text"),
            shown
        )
    }
}
