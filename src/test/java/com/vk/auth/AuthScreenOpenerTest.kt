/*
 * Checks which screen DefaultAuthActivity opens for each extend-token mode put in its intent.
 * EnterByLoginPassword gives the login and password form, and SignUp gives a started /signup page
 * with the sign-up flag set. A phone validation whose answer asks for a passkey opens
 * PasskeyCheckFragment in the host, and when that check fails it offers /restore with the login.
 * Each test runs against a SignInApiServer started before it and torn down after it.
 */
package com.vk.auth

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.common.R
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.endSignInTest
import com.vk.auth.main.startSignInTest
import com.vk.auth.screendata.VerificationScreenData
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthScreenOpenerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        startSignInTest(app, SignInApiServer())
    }

    @After
    fun reset() = endSignInTest()

    /**
     * The mode travels through putExtendTokenData; idling the main looper runs posted work so the
     * first screen is in place before any assertion.
     */
    private fun hostFor(data: VkExtendTokenData) = Robolectric.buildActivity(
        DefaultAuthActivity::class.java,
        DefaultAuthActivity.putExtendTokenData(Intent(app, DefaultAuthActivity::class.java), data)
    ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun extendingByLoginAndPasswordOpensTheLoginPasswordForm() {
        val host = hostFor(VkExtendTokenData.EnterByLoginPassword)
        assertNotNull(host.findViewById<EditText>(R.id.vk_password))
        assertNotNull(host.findViewById<EditText>(R.id.email_or_phone))
    }

    @Test
    fun extendingBySignUpMarksTheSignUpAndOpensIt() {
        hostFor(VkExtendTokenData.SignUp)
        assertTrue(VkClientAuthLib.signUpDataHolder.isExtendTokenSignUp)
        // Sign-up opens as a started activity whose data path is /signup.
        assertEquals("/signup", shadowOf(app).nextStartedActivity.data!!.path)
    }

    @Test
    fun aPasskeyAnswerOpensThePasskeyCheckInPlaceOfTheCode() {
        val host = hostFor(VkExtendTokenData.EnterByLoginPassword)
        // Discards the intent the host started while opening, so the later read gets the one from
        // the click.
        shadowOf(app).nextStartedActivity
        // A validatePhoneResult of VALIDATION_TYPE_PASSKEY for session "sid-1" is what steers the
        // router to the passkey check instead of a code screen.
        val phone = VerificationScreenData.Phone("79001234567", "+7 *** 67", "sid-1", false, true).apply {
            validatePhoneResult = VkAuthValidatePhoneResult("sid-1", 0, VkAuthValidatePhoneResult.ValidationType.VALIDATION_TYPE_PASSKEY)
        }
        host.screenOpener.openValidatePhone(VkValidatePhoneRouterInfo(true, phone, "sid-1", null, VkAuthMetaInfo()))
        // Idling lets the fragment transaction and the failing check run before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        // The check opens in the host; the stand-in server knows no session "sid-1", so it fails and offers the restore.
        assertTrue(host.supportFragmentManager.fragments.any { it is com.vk.auth.passkey.PasskeyCheckFragment })
        host.findViewById<android.view.View>(R.id.passkey_failed_attempt_alternative).performClick()
        val opened = shadowOf(app).nextStartedActivity.data!!
        assertEquals("/restore", opened.path)
        // The restore link carries the phone number from the screen data as its login parameter.
        assertEquals("79001234567", opened.getQueryParameter("login"))
    }
}
