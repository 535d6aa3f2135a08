/*
 * Exercises MethodSelectorRepositoryImpl directly against the SignInTest server. It covers listing
 * methods for a session id, sending and checking an SMS code, resending and switching to an
 * alternate method, error reporting to the registration funnel, and a methods cache gated by a
 * feature toggle. newSid validates a fixed phone to get a fresh session id, and awaitFirst blocks
 * until the first emission. The @After hook switches the cache toggle back off, so a test that
 * enables it does not change how later tests see the repository.
 */
package com.vk.auth.verification.otp.method_selector.data

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.AuthHelper
import com.vk.auth.main.SignInTest
import com.vk.auth.verification.otp.method_selector.data.models.check.otp.CheckOtpParams
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.standin.awaitFirst
import com.vk.superapp.api.states.VkAuthState
import com.vk.toggle.anonymous.SakFeatures
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MethodSelectorRepositoryTest : SignInTest() {
    /**
     * Assigned without a constructor call, so every test works on the same repository instance.
     */
    private val repository: MethodSelectorRepository = MethodSelectorRepositoryImpl
    private val cache = SakFeatures.Type.FEATURE_VKC_SMARTFLOW_METHODS_CACHE

    /**
     * The !! makes the test fail at once if validation returns no session id.
     */
    private fun newSid() = server.validateAccount("+79001234567", false, true, emptyMap()).awaitFirst().sid!!

    /**
     * Reads through the cache path and keeps only the method types, for membership checks.
     */
    private fun cachedTypes(sid: String) = repository.getVerificationMethodsCached(sid).awaitFirst().methods.map { it.type }

    /**
     * The toggle manager is shared, so this reset is what keeps the toggle off at the start of
     * each test.
     */
    @After
    fun cacheOff() = SakFeatures.toggleManager().setEnabled(cache, false)

    @Test
    fun smsCodeIsSentCheckedAndSignsIn() {
        val sid = newSid()
        val state = repository.getVerificationMethods(sid).awaitFirst()
        assertEquals(
            listOf(VerificationMethodTypes.SMS, VerificationMethodTypes.CALLRESET, VerificationMethodTypes.EMAIL,
                VerificationMethodTypes.PASSWORD, VerificationMethodTypes.PASSKEY),
            state.methods.map { it.type }
        )
        // The first method's info is the phone in masked form, not the full number.
        assertEquals("+7********67", state.methods.first().info)

        val sent = repository.requestSendOtp(sid).awaitFirst()
        // Comparing a pair checks the method type and the code length in one assertion.
        assertEquals(VerificationMethodTypes.SMS to 6, sent.type to sent.codeLength)
        val code = server.sentCodes.getValue("79001234567").last()

        // Replacing the first character with "x" keeps the code's length but makes it differ from
        // the sent code, so the error comes from a mismatch and not from a malformed length.
        repository.checkOtpCode(CheckOtpParams(sid, "x" + code.drop(1), "sms")).test().assertError(VKApiExecutionException::class.java)
        val confirmed = repository.checkOtpCode(CheckOtpParams(sid, code, "sms")).awaitFirst().sid
        // The session id returned by a successful check is what logs in, with isPhoneSid set to
        // true; the test expects it to resolve to UserId(42).
        val auth = AuthHelper.loginWithAuthState(app, VkAuthState.create("79001234567", "", confirmed, isPhoneSid = true)).awaitFirst()
        assertEquals(UserId(42), auth.userId)
    }

    @Test
    fun codeOfAnotherMethodIsRefusedAndTheAltMethodFollowsTheLastOne() {
        val sid = newSid()
        repository.requestOtpEmail(sid).awaitFirst()
        val emailCode = server.sentCodes.getValue("ann@example.org").last()
        // A code that went out by email is rejected when checked under the "sms" method, so codes
        // are bound to the method that sent them.
        repository.checkOtpCode(CheckOtpParams(sid, emailCode, "sms")).test().assertError(VKApiExecutionException::class.java)
        assertEquals(4, repository.requestOtpResend(sid).awaitFirst().codeLength)
        // After an email request, the alternate method reported is EMAIL, following the last
        // method used in this session.
        assertEquals(VerificationMethodTypes.EMAIL, repository.requestOtpAlt(sid).awaitFirst().type)
    }

    @Test
    fun anUnknownSessionsMethodsFailAndTheFunnelHearsTheServersError() {
        // Subscribing before the failing call makes sure the funnel event is captured. single()
        // below also asserts that exactly one event was emitted.
        val heard = com.vk.registration.funnels.RegistrationFunnelsTracker.events.test()
        repository.getVerificationMethods("unknown").test().assertError(VKApiExecutionException::class.java)
        assertEquals(VKApiExecutionException.ACCESS_DENIED.toLong(), heard.values().single().item?.errorCode)
    }

    @Test
    fun cacheServesTheLastStateOnlyWhileTheToggleIsOn() {
        val first = newSid()
        repository.getVerificationMethods(first).awaitFirst()
        val second = newSid()
        // The toggle is still off here, so the cached call for the second session returns that
        // session's own state.
        assertEquals(second, repository.getVerificationMethodsCached(second).awaitFirst().sid)

        SakFeatures.toggleManager().setEnabled(cache, true)
        // With the toggle on, asking for the first session still returns the second session's id.
        // The cache holds the last state stored and does not key it by the requested sid.
        assertEquals(second, repository.getVerificationMethodsCached(first).awaitFirst().sid)
    }

    @Test
    fun filterDropsCachedMethodsOnlyWhileTheToggleIsOn() {
        val sid = newSid()
        repository.getVerificationMethods(sid).awaitFirst()
        // Filtering while the toggle is off leaves the cached list unchanged, as the assertion
        // after enabling shows.
        repository.filterCachedMethods(VerificationMethodTypes.EMAIL)
        SakFeatures.toggleManager().setEnabled(cache, true)
        assertTrue(VerificationMethodTypes.EMAIL in cachedTypes(sid))

        repository.filterCachedMethods(VerificationMethodTypes.EMAIL)
        // With the toggle on, filtering removes EMAIL from the cached methods.
        assertEquals(false, VerificationMethodTypes.EMAIL in cachedTypes(sid))
        // A fresh, uncached fetch still lists EMAIL, so the filter changes only the cached copy.
        assertTrue(VerificationMethodTypes.EMAIL in repository.getVerificationMethods(sid).awaitFirst().methods.map { it.type })
    }
}
