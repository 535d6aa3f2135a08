/*
 * Drives VkSilentAuthHandler against the test sign-in server. The VK app object hands over a user,
 * the handler exchanges that user's silent token through the exchanger installed in start, and the
 * callback writes each stage it hears into events. RxJava's IO and main schedulers are made
 * trampoline, so the whole exchange finishes inside startSilentAuth and assertions can follow at
 * once. reset restores the schedulers after each test. The networkDown flag, read by the exchanger
 * lambda, switches a test onto the network-error path.
 */
package com.vk.auth.ui.fastlogin

import androidx.fragment.app.FragmentActivity
import com.vk.auth.api.models.AuthResult
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.api.standin.VkSilentTokens
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.heardSignIns
import com.vk.auth.main.initAuthLibForTest
import com.vk.auth.main.installSignInHost
import com.vk.auth.main.vkAppExchanger
import com.vk.auth.oauth.standin.VkIdAppStandIn
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.core.errors.CommonError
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
import java.io.IOException

/** The silent sign-in: the VK app's handed-over user is signed in by the client's exchange of its silent token. */
@RunWith(RobolectricTestRunner::class)
class VkSilentAuthHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val vkApp = VkIdAppStandIn(77, "Ann", "Lee", "+79001234567")
    /**
     * Filled in start from heardSignIns; the tests compare it with the user ids they expect to be
     * signed in.
     */
    private lateinit var signedIn: List<Long>
    private val events = mutableListOf<String>()
    /**
     * Read by the exchanger lambda during each exchange, so setting it before startSilentAuth is
     * enough.
     */
    private var networkDown = false

    /**
     * Each callback appends one event name; onApiError includes the server's message so the
     * refused-token test can check it.
     */
    private val callback = object : VkSilentAuthHandler.VkSilentAuthHandlerCallback() {
        override fun onLoadingStarted() { events += "loading" }
        override fun onAuthSuccess(authResult: AuthResult) { events += "success" }
        override fun onAuthError(error: Throwable, message: String, commonError: CommonError) { events += "error" }
        override fun onApiError(message: String, commonError: CommonError, code: Int) { events += "api: $message" }
        override fun onNetworkError(error: IOException, message: String, commonError: CommonError) { events += "network" }
        override fun onComplete() { events += "complete" }
        override fun onAuthFinished() { events += "finished" }
    }

    @Before
    fun start() {
        // Trampoline runs scheduled work at once on the calling thread, so these tests need no
        // looper idling.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // The exchanger is built around the networkDown lambda, so the flag is read when the token
        // is exchanged, not when the library is set up.
        initAuthLibForTest(app) { setSilentTokenExchanger(vkAppExchanger { networkDown }) }
        installSignInHost(app, SignInApiServer())
        signedIn = heardSignIns()
    }

    @After
    fun reset() {
        // The plugin handlers are global, so without a reset the trampoline would stay installed
        // for later tests in the same JVM.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun startSilentAuth(user: SilentAuthInfo) {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Each call builds a fresh activity for the handler and tags the request with the
        // FAST_LOGIN source.
        VkSilentAuthHandler(activity, callback).startSilentAuth(user, VkAuthMetaInfo(SilentAuthSource.FAST_LOGIN))
    }

    @Test
    fun theHandedOverUserIsSignedIn() {
        startSilentAuth(vkApp.handOver("com.vkontakte.android"))
        assertEquals(listOf(77L), signedIn)
        assertEquals(listOf("loading", "success"), events)
    }

    /** A token the client refuses for good ends the silent sign-in with the server's message. */
    @Test
    fun aRefusedTokenEndsTheSilentSignIn() {
        val user = vkApp.handOver("com.vkontakte.android")
        // Taking the token out of VkSilentTokens before the exchange makes the server answer
        // "unknown token".
        VkSilentTokens.take(user.token)
        startSilentAuth(user)
        assertEquals(emptyList<Long>(), signedIn)
        // A refused token ends with "finished" then "complete", with no success event and no
        // sign-in.
        assertEquals(listOf("loading", "api: unknown token", "finished", "complete"), events)
    }

    /** A lost connection is a network error the user may retry: the sign-in is not ended. */
    @Test
    fun aLostConnectionLeavesTheSignInOpen() {
        networkDown = true
        startSilentAuth(vkApp.handOver("com.vkontakte.android"))
        // There is no "complete" after "finished": the network path leaves the sign-in open for a
        // retry.
        assertEquals(listOf("loading", "network", "finished"), events)
    }
}
