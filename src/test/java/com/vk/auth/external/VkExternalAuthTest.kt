/*
 * Runs VkExternalAuthDelegate in web mode, with a silent-token exchanger from vkAppExchanger, and
 * records each auth or cancel the library reports in heard. signIn starts the flow from a bare
 * FragmentActivity. It passes the intent the delegate started to answerInVkApp, with the test's
 * lambda building the redirect. start replaces the IO and main-thread Rx schedulers with
 * trampoline so the whole flow runs on the test thread; reset restores them.
 */
package com.vk.auth.external

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.vk.auth.api.models.AuthResult
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.answerInVkApp
import com.vk.auth.main.initAuthLibForTest
import com.vk.auth.main.installSignInHost
import com.vk.auth.main.vkAppExchanger
import com.vk.auth.oauth.standin.VkIdAppStandIn
import com.vk.silentauth.SilentAuthInfo
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The external VK sign-in: the VK page (the VK app's stand-in) answers, and the silent token it hands out is exchanged. */
@RunWith(RobolectricTestRunner::class)
class VkExternalAuthTest {
    private val app = RuntimeEnvironment.getApplication()
    private val vkApp = VkIdAppStandIn(77, "Ann", "Lee", "+79001234567")
    /**
     * Holds the Long user id for each auth and the string "cancel" for each cancel, so one list
     * shows both the outcome and the order.
     */
    private val heard = mutableListOf<Any>()

    @Before
    fun start() {
        // Trampoline runs work right away on the calling thread, so every callback has fired by
        // the time signIn returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // The library is configured first; the host is installed and the callback added
        // afterwards.
        initAuthLibForTest(app) {
            setExternalAuthMethod(VkExternalServiceAuthMethod.WEB)
            setSilentTokenExchanger(vkAppExchanger())
        }
        installSignInHost(app, SignInApiServer())
        VkClientAuthLib.addCallback(object : AuthCallback {
            override fun onAuth(authResult: AuthResult) { heard += authResult.userId.value }
            override fun onCancel() { heard += "cancel" }
        })
    }

    @After
    fun reset() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** Runs the flow from the delegate to the VK page; [answer] plays the page's redirect. */
    private fun signIn(user: SilentAuthInfo? = null, answer: (Uri) -> Uri): Uri {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        VkExternalAuthDelegate(ExternalAuthView(screen)).authenticate(user)
        // answerInVkApp gets the intent the delegate started and returns a Uri, which the tests
        // use to read the page's host.
        return answerInVkApp(shadowOf(app).nextStartedActivity, answer)
    }

    @Test
    fun theVkAppsSilentTokenSignsTheUserIn() {
        signIn { vkApp.answer(it)!! }
        // 77 is the id given to vkApp above, reported once.
        assertEquals(listOf<Any>(77L), heard)
    }

    @Test
    fun aRedirectForAnotherRequestIsRefused() {
        // The redirect keeps redirect_uri but replaces every other query parameter with the uuid
        // "other", so it matches no request; the expected result is a cancel, not an auth.
        signIn { vkApp.answer(it.buildUpon().clearQuery().appendQueryParameter("uuid", "other")
            .appendQueryParameter("redirect_uri", it.getQueryParameter("redirect_uri")).build())!! }
        assertEquals(listOf<Any>("cancel"), heard)
    }

    /** A user handed over by the installed VK app signs in through that app, not the web page. */
    @Test
    fun anInstalledVkAppGetsTheRequest() {
        // Registering a package under this name in Robolectric's package manager makes that app
        // installed on the device.
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.vkontakte.android" })
        val user = SilentAuthInfo(com.vk.dto.common.id.UserId(77), "u", "t", 0, "Ann", null, null, null, "Lee", null, null)
            .apply { providerPackage = "com.vkontakte.android" }
        val page = signIn(user) { vkApp.answer(it)!! }
        assertEquals("com.vkontakte.android", page.host)
        assertEquals(listOf<Any>(77L), heard)
    }
}
