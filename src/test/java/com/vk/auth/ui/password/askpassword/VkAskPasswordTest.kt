/*
 * Starts a silent sign-in with a partial token on a bare FragmentActivity, which is expected to
 * start VkAskPasswordActivity; the test builds that activity from the recorded intent. One test
 * clicks the password view's restore link, opens the browser activity it starts, and reads the URL
 * its WebView loaded. The other presses back and checks that nobody is signed in and
 * onCancelEnterPassword fired once. Setup makes Rx run on trampoline schedulers, installs the
 * exchanger and the test server, and registers the cancel counter as a library callback.
 */
package com.vk.auth.ui.password.askpassword

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.client.R
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.endSignInTest
import com.vk.auth.main.heardSignIns
import com.vk.auth.main.initAuthLibForTest
import com.vk.auth.main.installSignInHost
import com.vk.auth.main.vkAppExchanger
import com.vk.auth.oauth.standin.VkIdAppStandIn
import com.vk.auth.ui.fastlogin.VkSilentAuthHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * A silent sign-in whose token is partial opens the ask-password screen: its restore link, and leaving it.
 * (The password's extension of the token is the game's VK ID login's, MRGSVKIdTest.)
 */
@RunWith(RobolectricTestRunner::class)
class VkAskPasswordTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var signedIn: List<Long>
    /**
     * Counts onCancelEnterPassword calls from the callback added in start.
     */
    private var cancelled = 0

    @Before
    fun start() {
        // Trampoline schedulers run the silent exchange synchronously, so the ask-password intent
        // has been started by the time startSilentAuth returns.
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setIoSchedulerHandler { io.reactivex.rxjava3.schedulers.Schedulers.trampoline() }
        io.reactivex.rxjava3.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler { io.reactivex.rxjava3.schedulers.Schedulers.trampoline() }
        initAuthLibForTest(app) { setSilentTokenExchanger(vkAppExchanger()) }
        installSignInHost(app, SignInApiServer())
        signedIn = heardSignIns()
        // The callback is registered with VkClientAuthLib rather than with the screen, so the
        // count comes from the library's callbacks.
        VkClientAuthLib.addCallback(object : AuthCallback { override fun onCancelEnterPassword() { cancelled++ } })
    }

    @After
    fun end() = endSignInTest()

    /** Ann's silent sign-in with a partial token: gives the ask-password screen that it opens. */
    private fun openScreenOfPartialSignIn(): ActivityController<VkAskPasswordActivity> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // partial = true makes the handed-over token partial, which sends the handler to the
        // ask-password screen instead of a sign-in.
        val user = VkIdAppStandIn(42, "Ann", "Lee", "+79001234567", partial = true).handOver("com.vkontakte.android")
        VkSilentAuthHandler(host, object : VkSilentAuthHandler.VkSilentAuthHandlerCallback() {
            // Only onComplete is overridden; the screen is found from the started intent, not from
            // the callback.
            override fun onComplete() = Unit
        }).startSilentAuth(user, VkAuthMetaInfo(SilentAuthSource.FAST_LOGIN))
        // Robolectric records the intent but does not launch it, so it is built into an activity
        // below.
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(VkAskPasswordActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(VkAskPasswordActivity::class.java, intent).setup()
    }

    @Test
    fun theRestoreLinkOpensTheRestorePageOfTheSilentToken() {
        val screen = openScreenOfPartialSignIn()
        // Child 1 of the password container is taken as the restore link; clicking it starts the
        // browser activity.
        screen.get().findViewById<com.vk.auth.ui.VkAuthPasswordView>(R.id.password_container).getChildAt(1).performClick()
        val page = Robolectric.buildActivity(com.vk.superapp.browser.ui.VkBrowserActivity::class.java, shadowOf(screen.get()).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The browser activity is expected to host one fragment whose root view is the WebView;
        // single() fails if there are more.
        val web = page.supportFragmentManager.fragments.single().requireView() as android.webkit.WebView
        val url = android.net.Uri.parse(shadowOf(web).lastLoadedUrl)
        // The restore page is opened with a nav parameter naming the extended silent token screen.
        assertEquals("/restore" to "AUTH_SERVICE_EXTENDED_SILENT_TOKEN_SCREEN", url.path to url.getQueryParameter("nav"))
    }

    @Test
    fun leavingTheScreenSignsNobodyInAndTellsTheListeners() {
        val screen = openScreenOfPartialSignIn()
        // The back press is followed by 200 ms of idling so that the screen's closing work runs.
        @Suppress("DEPRECATION") screen.get().onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The assertions come after destroy, so a cancel reported during teardown is counted too.
        screen.pause().stop().destroy()
        assertTrue(signedIn.isEmpty())
        // Exactly one cancel: leaving reports it once and not again on destroy.
        assertEquals(1, cancelled)
    }
}
