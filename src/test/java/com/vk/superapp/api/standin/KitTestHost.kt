package com.vk.superapp.api.standin

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.vk.api.sdk.VK
import com.vk.api.sdk.ApiCredentials
import com.vk.auth.main.ScreenTitleProvider
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.SilentTokenExchanger
import com.vk.auth.main.VkClientAuthLibConfig
import com.vk.auth.main.VkClientLibverifyInfo
import com.vk.auth.main.VkFastLoginModifiedUser
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.SuperappKit
import com.vk.superapp.SuperappKitCommon
import com.vk.superapp.SuperappKitConfig
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.host.HostManager
import com.vk.superapp.bridges.DefaultSuperappScreenBridge
import com.vk.superapp.bridges.DefaultSuperappUiBridge
import com.vk.superapp.bridges.ResumedActivity
import com.vk.superapp.bridges.SuperappUiBridge
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.browser.ui.VkBrowserFragment
import com.vk.superapp.browser.ui.router.DefaultSuperappRouter
import com.vk.superapp.core.SuperappConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.reactivex.rxjava3.core.Observable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

/** The host's screens as the current test plays them: the kit's own router and dialogs until a test sets others. */
object TestHost {
    var router: SuperappUiRouterBridge = DefaultSuperappRouter()
    var ui: SuperappUiBridge = DefaultSuperappUiBridge
}

/** The host's part that the kit holds: each call goes to the part that the current test plays. */
private inline fun <reified T> current(crossinline part: () -> T): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        try { method.invoke(part(), *(args ?: emptyArray())) } catch (e: InvocationTargetException) { throw e.targetException }
    } as T

/**
 * Starts the kit as the game's VK ID module does, with the host's router and dialogs of [TestHost]; once a process, as
 * there (a later call keeps the first start, the kit's dialogs following this start's activities).
 */
fun startKit(app: Application = RuntimeEnvironment.getApplication()) {
    if (SuperappKit.isInitialized()) return ResumedActivity.track(app)
    SuperappKit.initWithBridges(gameKitConfig(app), SuperappKitCommon.Bridges(current { TestHost.router }, DefaultSuperappScreenBridge(), current { TestHost.ui }))
}

/** The kit's config as the game's VK ID module builds it. */
fun gameKitConfig(app: Application): SuperappKitConfig = SuperappKitConfig.Builder(app)
        .setAuthModelData(VkClientAuthLibConfig.AuthModelData("secret", VkClientLibverifyInfo.createDefault()))
        .setClientUiInfo(object : ScreenTitleProvider {
            override fun getTitle(screen: String): CharSequence? = null
        }, true)
        .setServiceLinks("https://terms", "https://privacy", null)
        .setVersion(SuperappConfig.AppInfo("Game", "51234", "1.0"))
        .initMyTracker(false)
        .disableMyTrackerAnalytics()
        .setSilentTokenExchanger(object : SilentTokenExchanger {
            override fun exchangeSilentToken(user: SilentAuthInfo, modifiedUser: VkFastLoginModifiedUser?, source: SilentAuthSource) =
                SilentTokenExchanger.Result.Error(IllegalStateException("No silent token is exchanged here"), null, false)
        })
        .build()

/** [servers] answer the kit's API calls, over HTTP on loopback, where the setting "superapp.api.host" points the kit. */
fun serveApi(vararg servers: ApiServer): MiniAppApiHttp = MiniAppApiHttp(*servers).also {
    System.setProperty("superapp.api.host", it.host)
    HostManager.setHost(it.host)
}

/** [user] is signed in with [token]: the credentials that the kit's calls carry. */
fun signIn(user: UserId, token: String = "token") {
    SuperappApiCore.apiManager.setCredentials(listOf(ApiCredentials(token, null, 0, 0L, user)))
    VK.y(user, token, null, 0, 0L, true)
}

/** The kit started as the game starts it, [server] (after [others]) answering its calls, [user] signed in. */
fun signInToKitApi(server: MiniAppApiServer, user: UserId, vararg others: ApiServer) {
    serveApi(*others, server)
    startKit()
    signIn(user)
}

/** A host bridge that the test never reaches. */
inline fun <reified T> unused(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> throw UnsupportedOperationException() } as T

/** The page of the app [appId] opened in a [VkBrowserFragment], as its bridge. */
fun openMiniAppPage(appId: Long): JsVkBrowserBridge {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val page = VkBrowserFragment().apply {
        arguments = Bundle().apply { putLong("app_id", appId); putString("url", "about:blank") }
    }
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    return page.bridge!!
}

/** The page of the app [appId] for the user 42, signed in on its own API server through the kit's own requests. */
class SignedInPage(appId: Long) {
    val user = UserId(42L)
    val server = MiniAppApiServer(user, "+70001112233")
    val bridge: JsVkBrowserBridge

    init {
        signInToKitApi(server, user)
        bridge = openMiniAppPage(appId)
    }
}

/** The first answer of a kit request, idling the main looper, where the kit's requests answer, until it comes. */
fun <T : Any> Observable<T>.awaitFirst(): T {
    var answer: Result<T>? = null
    val subscription = firstOrError().subscribe({ answer = Result.success(it) }, { answer = Result.failure(it) })
    val end = System.currentTimeMillis() + 20_000
    while (answer == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    subscription.dispose()
    return checkNotNull(answer) { "no answer" }.getOrThrow()
}
