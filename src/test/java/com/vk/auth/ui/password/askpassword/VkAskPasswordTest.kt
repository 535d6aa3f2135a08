package com.vk.auth.ui.password.askpassword

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.client.R
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.SilentTokenExchanger
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.VkFastLoginModifiedUser
import com.vk.auth.main.endSignInTest
import com.vk.auth.main.heardSignIns
import com.vk.auth.main.initAuthLibForTest
import com.vk.auth.main.installSignInHost
import com.vk.auth.ui.fastlogin.VkSilentAuthHandler
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.api.exceptions.AuthException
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
 * A silent sign-in whose token is partial: the ask-password screen takes the user's password, the server
 * extends the token, and the sign-in goes on with it.
 */
@RunWith(RobolectricTestRunner::class)
class VkAskPasswordTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SignInApiServer().apply { register(SignInApiServer.Account(UserId(42), "79001234567", "ann@example.org", "right-pass")) }
    private lateinit var signedIn: List<Long>
    private var cancelled = 0

    /** The client's exchange: a partial token is refused as such, an extended one signs its user in once. */
    private val exchanger = object : SilentTokenExchanger {
        override fun exchangeSilentToken(user: SilentAuthInfo, modifiedUser: VkFastLoginModifiedUser?, source: SilentAuthSource) = when {
            server.isPartialSilentToken(user.token) -> SilentTokenExchanger.Result.Error(AuthException.PartialTokenException(), null, false)
            else -> server.extendedSilentTokens.remove(user.token)?.let { SilentTokenExchanger.Result.Success("access-${user.token}", it.value) }
                ?: SilentTokenExchanger.Result.Error(IllegalArgumentException("unknown token"), "unknown token", false)
        }
    }

    @Before
    fun start() {
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setIoSchedulerHandler { io.reactivex.rxjava3.schedulers.Schedulers.trampoline() }
        io.reactivex.rxjava3.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler { io.reactivex.rxjava3.schedulers.Schedulers.trampoline() }
        initAuthLibForTest(app) { setSilentTokenExchanger(exchanger) }
        installSignInHost(app, server)
        signedIn = heardSignIns()
        VkClientAuthLib.addCallback(object : AuthCallback { override fun onCancelEnterPassword() { cancelled++ } })
    }

    @After
    fun end() = endSignInTest()

    /** Ann's silent sign-in with a partial token: gives the ask-password screen that it opens. */
    private fun openScreenOfPartialSignIn(): ActivityController<VkAskPasswordActivity> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val token = server.issuePartialSilentToken(UserId(42))
        val user = SilentAuthInfo(UserId(42), "uuid-1", token, 0L, "Ann", null, null, null, "Lee", "+79001234567", null)
        VkSilentAuthHandler(host, object : VkSilentAuthHandler.VkSilentAuthHandlerCallback() {
            override fun onComplete() = Unit
        }).startSilentAuth(user, VkAuthMetaInfo(SilentAuthSource.FAST_LOGIN))
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(VkAskPasswordActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(VkAskPasswordActivity::class.java, intent).setup()
    }

    private fun ActivityController<VkAskPasswordActivity>.submit(password: String) {
        get().findViewById<EditText>(R.id.password).setText(password)
        get().findViewById<View>(R.id.next).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    fun thePasswordExtendsThePartialTokenAndTheSignInGoesOn() {
        val screen = openScreenOfPartialSignIn()
        screen.submit("right-pass")
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        assertEquals(listOf(42L), signedIn)
        assertEquals(0, cancelled)
    }

    @Test
    fun aWrongPasswordIsShownAndTheScreenStays() {
        val screen = openScreenOfPartialSignIn()
        screen.submit("wrong")
        assertEquals("Wrong password", screen.get().findViewById<TextView>(R.id.error_view).text.toString())
        assertEquals(false, screen.get().isFinishing)
        assertTrue(server.extendedSilentTokens.isEmpty())
    }

    @Test
    fun theRestoreLinkOpensTheRestorePageOfTheSilentToken() {
        val screen = openScreenOfPartialSignIn()
        screen.get().findViewById<com.vk.auth.ui.VkAuthPasswordView>(R.id.password_container).getChildAt(1).performClick()
        val page = Robolectric.buildActivity(com.vk.superapp.browser.ui.VkBrowserActivity::class.java, shadowOf(screen.get()).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val web = page.supportFragmentManager.fragments.single().requireView() as android.webkit.WebView
        val url = android.net.Uri.parse(shadowOf(web).lastLoadedUrl)
        assertEquals("/restore" to "AUTH_SERVICE_EXTENDED_SILENT_TOKEN_SCREEN", url.path to url.getQueryParameter("nav"))
    }

    @Test
    fun leavingTheScreenSignsNobodyInAndTellsTheListeners() {
        val screen = openScreenOfPartialSignIn()
        @Suppress("DEPRECATION") screen.get().onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        screen.pause().stop().destroy()
        assertTrue(signedIn.isEmpty())
        assertEquals(1, cancelled)
    }
}
