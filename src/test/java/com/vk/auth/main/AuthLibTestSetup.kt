package com.vk.auth.main

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import com.vk.accountmanager.data.AccountStore
import com.vk.accountmanager.di.AccountManagerComponent
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.api.standin.VkSilentTokens
import com.vk.auth.oauth.vk.VkExternalOauthActivity
import com.vk.di.component.factory.ComponentFactory
import com.vk.di.context.applicationDiContext
import com.vk.di.context.configuraton.configure
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.serveApi
import com.vk.superapp.api.standin.startKit
import com.vk.superapp.api.exceptions.AuthException
import com.vk.superapp.core.SuperappConfig
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the sign-in library as a client app does: the game's start of the kit, then the client's own sign-in options. */
fun initAuthLibForTest(app: Application, configure: VkClientAuthLibConfig.Builder.() -> Unit = {}) {
    startKit(app)
    val config = VkClientAuthLibConfig.Builder(app)
        .setAppInfo(SuperappConfig.AppInfo("Game", "51234", "1.0"))
        .setAuthModelData(VkClientAuthLibConfig.AuthModelData("secret", VkClientLibverifyInfo.createDefault()))
        .setAuthUiManager(object : ScreenTitleProvider {
            override fun getTitle(screen: String): CharSequence? = null
        }, false)
        .setLegalInfoLinks("https://terms", "https://privacy", null)
        .setSilentTokenExchanger(object : SilentTokenExchanger {
            override fun exchangeSilentToken(user: SilentAuthInfo, modifiedUser: VkFastLoginModifiedUser?, source: SilentAuthSource) =
                SilentTokenExchanger.Result.Error(IllegalStateException(), null, false)
        })
        .apply(configure)
        .build()
    VkClientAuthLib.init(config)
}

/** Ann (42) as the API sees her account when she is signed in. */
fun annsAccount() = MiniAppApiServer(UserId(42), "+79001234567").apply { firstName = "Ann"; lastName = "Lee" }

/**
 * The sign-in API [server] answers the kit's calls, [account] the account's (the signed-in user's profile);
 * accounts are kept in an in-memory store.
 */
fun installSignInHost(app: Application, server: SignInApiServer, account: MiniAppApiServer = annsAccount()) {
    serveApi(server, account)
    com.vk.di.initialize()
    app.applicationDiContext().configure {
        register(AccountManagerComponent::class, ComponentFactory {
            object : AccountManagerComponent {
                override val accountManagerRepository: AccountManagerRepository = AccountStore(app)
            }
        })
    }
}

/**
 * A sign-in test's start: requests run at once, the library is set up, the host talks to [server].
 * Gives the users that AuthLib's listeners hear signed in.
 */
fun startSignInTest(app: Application, server: SignInApiServer): List<UserId> {
    io.reactivex.rxjava3.plugins.RxJavaPlugins.setIoSchedulerHandler { io.reactivex.rxjava3.schedulers.Schedulers.trampoline() }
    io.reactivex.rxjava3.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler { io.reactivex.rxjava3.schedulers.Schedulers.trampoline() }
    initAuthLibForTest(app)
    installSignInHost(app, server)
    val signedIn = mutableListOf<UserId>()
    VkClientAuthLib.addCallback(object : AuthCallback {
        override fun onAuth(authResult: com.vk.auth.api.models.AuthResult) { signedIn += authResult.userId }
    })
    return signedIn
}

fun endSignInTest() {
    io.reactivex.rxjava3.plugins.RxJavaPlugins.reset()
    io.reactivex.rxjava3.android.plugins.RxAndroidPlugins.reset()
}

/**
 * A sign-in test on the stand-in [server], which holds Ann (42, her phone and e-mail, password "right-pass") and what
 * [configure] adds; [signedIn]: the users that AuthLib's listeners hear signed in.
 */
abstract class SignInTest(configure: SignInApiServer.() -> Unit = {}) {
    protected val app: Application = org.robolectric.RuntimeEnvironment.getApplication()
    protected val server = SignInApiServer().apply {
        register(SignInApiServer.Account(UserId(42), "79001234567", "ann@example.org", "right-pass"))
        configure()
    }
    protected lateinit var signedIn: List<UserId>

    @org.junit.Before
    fun startSignIn() {
        signedIn = startSignInTest(app, server)
    }

    @org.junit.After
    fun endSignIn() = endSignInTest()
}

/**
 * The client's exchanger of the silent tokens in VK's table, each once; a partial one is refused as such;
 * [networkDown]: no connection (retryable).
 */
fun vkAppExchanger(networkDown: () -> Boolean = { false }) = object : SilentTokenExchanger {
    override fun exchangeSilentToken(user: SilentAuthInfo, modifiedUser: VkFastLoginModifiedUser?, source: SilentAuthSource) = when {
        networkDown() -> SilentTokenExchanger.Result.Error(java.io.IOException("no network"), null, true)
        VkSilentTokens.peek(user.token)?.partial == true -> SilentTokenExchanger.Result.Error(AuthException.PartialTokenException(), null, false)
        VkSilentTokens.take(user.token) != null -> SilentTokenExchanger.Result.Success("access-${user.token}", user.userId.value)
        else -> SilentTokenExchanger.Result.Error(IllegalArgumentException("unknown token"), "unknown token", false)
    }
}

/**
 * Plays the VK app's side of the sign-in that the OAuth host's [hostIntent] starts: the request goes to the VK app
 * (or its page), whose redirect [answer] gives. Gives the request.
 */
fun answerInVkApp(hostIntent: Intent, answer: (Uri) -> Uri): Uri {
    val host = Robolectric.buildActivity(VkClientAuthActivity.OauthActivity::class.java, hostIntent).setup().get()
    val forResult = shadowOf(host).nextStartedActivityForResult
    val oauth = Robolectric.buildActivity(VkExternalOauthActivity::class.java, forResult.intent).setup()
    val request = shadowOf(host.application).nextStartedActivity.data!!
    oauth.newIntent(Intent(Intent.ACTION_VIEW, answer(request)))
    val done = shadowOf(oauth.get())
    shadowOf(host).receiveResult(forResult.intent, done.resultCode, done.resultIntent)
    return request
}

/** The users that AuthLib's listeners hear signed in, from now on. */
fun heardSignIns(): List<Long> = mutableListOf<Long>().also { heard ->
    VkClientAuthLib.addCallback(object : AuthCallback {
        override fun onAuth(authResult: com.vk.auth.api.models.AuthResult) { heard += authResult.userId.value }
    })
}

// Signs in on the sign-in [host] through its login screen and then its password screen.
fun signInThroughScreens(host: Activity, login: String, password: String) {
    host.findViewById<android.widget.EditText>(com.vk.auth.common.R.id.email_or_phone).setText(login)
    host.findViewById<android.view.View>(com.vk.auth.common.R.id.continue_btn).performClick()
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    host.findViewById<android.widget.EditText>(com.vk.auth.common.R.id.vk_password).setText(password)
    host.findViewById<android.view.View>(com.vk.auth.common.R.id.continue_btn).performClick()
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
}

// Whether the open sign-in host shows the code check by the chosen method
fun showsCodeCheck(): Boolean = com.vk.auth.DefaultAuthActivity.current()?.supportFragmentManager?.fragments.orEmpty()
    .any { it is com.vk.auth.verification.otp.method_selector.OTPCheckMethodSelectorFragment }
