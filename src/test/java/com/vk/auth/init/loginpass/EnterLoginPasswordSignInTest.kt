/*
 * Signs in through the combined login-and-password screen of DefaultAuthActivity, then checks the
 * listeners, the SDK credentials, the account store and the activity result. The setup matches the
 * shared sign-in helpers but also records logout reasons, so the callback is added here by hand
 * after library init and host wiring. The Rx IO and main-thread schedulers are replaced by
 * trampolines so that requests finish on the calling thread, and @After resets them.
 */
package com.vk.auth.init.loginpass

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.vk.api.sdk.VK
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.models.AuthResult
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.common.R
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.initAuthLibForTest
import com.vk.auth.main.installSignInHost
import com.vk.dto.common.id.UserId
import com.vk.superapp.bridges.LogoutReason
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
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
class EnterLoginPasswordSignInTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SignInApiServer().apply {
        // Only account 42 is registered, with its phone, its e-mail and the password right-pass.
        register(SignInApiServer.Account(UserId(42), "79001234567", "ann@example.org", "right-pass"))
    }
    private val signedIn = mutableListOf<UserId>()
    private val loggedOut = mutableListOf<LogoutReason>()

    @Before
    fun start() {
        // With trampoline schedulers each request runs inline, so one click plus one looper idle
        // is enough to see the outcome.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        initAuthLibForTest(app)
        installSignInHost(app, server)
        // The callback hears only the sign-ins and logouts that happen after it is added.
        VkClientAuthLib.addCallback(object : AuthCallback {
            override fun onAuth(authResult: AuthResult) { signedIn += authResult.userId }
            override fun onLogout(logoutReason: LogoutReason) { loggedOut += logoutReason }
        })
    }

    @After
    fun reset() {
        // Resetting keeps the trampolines from leaking into other test classes in the same
        // process.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun signIn(login: String, password: String): Activity {
        // Unlike the login-only tests, the start intent carries EXTRA_LOGIN with an empty value,
        // and the password field is expected on the first screen.
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java, Intent(app, DefaultAuthActivity::class.java).putExtra(DefaultAuthActivity.EXTRA_LOGIN, "")).setup().get()
        activity.findViewById<EditText>(R.id.email_or_phone).setText(login)
        activity.findViewById<EditText>(R.id.vk_password).setText(password)
        activity.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun rightLoginAndPasswordEndInTheSignedInResult() {
        // The phone is typed with spaces and dashes and is expected to match the 79001234567
        // stored for 42.
        val activity = signIn("+7 900 123-45-67", "right-pass")

        assertEquals(listOf(UserId(42)), signedIn)
        // single() proves that exactly one set of credentials, for 42, is stored in the SDK.
        assertEquals(UserId(42), VK.credentials().single().userId)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun wrongPasswordShowsTheIncorrectLoginViewAndClearsThePassword() {
        val activity = signIn("ann@example.org", "wrong-pass")

        assertTrue(signedIn.isEmpty())
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.incorrect_login_view).visibility)
        // A failed attempt empties the password field.
        assertEquals("", activity.findViewById<EditText>(R.id.vk_password).text.toString())
    }

    @Test
    fun logoutAfterASignInDropsTheSessionsAndTellsTheListeners() {
        signIn("ann@example.org", "right-pass")

        // Logs out the 42 who has just signed in; the SDK credentials and the account store must
        // both end up empty, and exactly one DROP_ACCOUNT_TAP reason must be heard.
        VkClientAuthLib.logout()

        assertTrue(VK.credentials().isEmpty())
        // The cast reaches the accountManager of VkClientAuthModel, which installSignInHost backed
        // with an AccountStore.
        assertTrue(VkClientAuthLib.authModel.let { it as com.vk.auth.main.VkClientAuthModel }.accountManager.getAccounts().isEmpty())
        assertEquals(listOf(LogoutReason.DROP_ACCOUNT_TAP), loggedOut)
    }
}
