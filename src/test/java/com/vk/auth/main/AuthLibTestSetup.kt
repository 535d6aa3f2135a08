package com.vk.auth.main

import android.app.Activity
import android.app.Application
import com.vk.accountmanager.data.AccountStore
import com.vk.accountmanager.di.AccountManagerComponent
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.auth.api.standin.SignInApiServer
import com.vk.di.component.factory.ComponentFactory
import com.vk.di.context.applicationDiContext
import com.vk.di.context.configuraton.configure
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.serveApi
import com.vk.superapp.api.standin.startKit
import com.vk.superapp.core.SuperappConfig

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

// superapp: the client's exchanger of the silent tokens that [vkApp] issued, each once; [networkDown]: no connection (retryable).
fun vkAppExchanger(vkApp: com.vk.auth.oauth.standin.VkIdAppStandIn, networkDown: () -> Boolean = { false }) = object : SilentTokenExchanger {
    override fun exchangeSilentToken(user: SilentAuthInfo, modifiedUser: VkFastLoginModifiedUser?, source: SilentAuthSource) = when {
        networkDown() -> SilentTokenExchanger.Result.Error(java.io.IOException("no network"), null, true)
        vkApp.issuedTokens.remove(user.token) -> SilentTokenExchanger.Result.Success("access-${user.token}", user.userId.value)
        else -> SilentTokenExchanger.Result.Error(IllegalArgumentException("unknown token"), "unknown token", false)
    }
}

/** The users that AuthLib's listeners hear signed in, from now on. */
fun heardSignIns(): List<Long> = mutableListOf<Long>().also { heard ->
    VkClientAuthLib.addCallback(object : AuthCallback {
        override fun onAuth(authResult: com.vk.auth.api.models.AuthResult) { heard += authResult.userId.value }
    })
}

// vkauth3: signs in on the sign-in [host] through its login screen and then its password screen.
fun signInThroughScreens(host: Activity, login: String, password: String) {
    host.findViewById<android.widget.EditText>(com.vk.auth.common.R.id.email_or_phone).setText(login)
    host.findViewById<android.view.View>(com.vk.auth.common.R.id.continue_btn).performClick()
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    host.findViewById<android.widget.EditText>(com.vk.auth.common.R.id.vk_password).setText(password)
    host.findViewById<android.view.View>(com.vk.auth.common.R.id.continue_btn).performClick()
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
}

// vkauth: whether the open sign-in host shows the code check by the chosen method
fun showsCodeCheck(): Boolean = com.vk.auth.DefaultAuthActivity.current()?.supportFragmentManager?.fragments.orEmpty()
    .any { it is com.vk.auth.verification.otp.method_selector.OTPCheckMethodSelectorFragment }
