package com.vk.superapp.api.standin

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.account.AccountProfile
import com.vk.superapp.bridges.SuperappApi
import io.reactivex.rxjava3.core.Single
import java.io.File
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.vk.superapp.bridges.SuperappAuthBridge
import com.vk.superapp.bridges.SuperappBridgeEvent
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.dto.AuthData
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.browser.ui.VkBrowserFragment
import org.robolectric.Robolectric
import java.lang.reflect.Proxy

/**
 * The host's API in the mini-app tests: the mini-app parts and the phone number from [server] (the
 * storage through the kit's own calls to it); the sign-in parts are not reached.
 */
fun miniAppHostApi(server: MiniAppApiServer): SuperappApi = object : SuperappApi {
    override val app = server
    override val groups = server
    override val account = object : SuperappApi.Account {
        override fun getProfile(): Single<AccountProfile> = throw UnsupportedOperationException()
        override fun uploadAvatar(userId: UserId, file: File): Single<Boolean> = throw UnsupportedOperationException()
        override fun getPhoneNumber(requestId: Long) = server.getPhoneNumber(requestId)
        override fun getToggles(keys: List<String>) = server.getToggles(keys)
    }
    override val auth: SuperappApi.Auth get() = throw UnsupportedOperationException()
}

/**
 * Signs [user] in on [server] (over its HTTP endpoint) with a host that brings no mini-app API of
 * its own, so the kit's own requests serve the app, survey and personal parts.
 */
fun signInToKitApi(server: MiniAppApiServer, user: UserId, router: com.vk.superapp.bridges.SuperappUiRouterBridge = unused()) {
    System.setProperty("superapp.api.host", MiniAppApiHttp(server).host)
    com.vk.superapp.api.core.SuperappApiCore.apiManager = com.vk.api.sdk.VKApiManager(com.vk.api.sdk.VKApiConfig(org.robolectric.RuntimeEnvironment.getApplication()))
    com.vk.superapp.api.core.SuperappApiCore.apiManager.setCredentials(listOf(com.vk.api.sdk.l_2("token", null, 0, 0L, user)))
    SuperappBridges.init(object : SuperappApi {
        override val account get() = throw UnsupportedOperationException()
        override val auth get() = throw UnsupportedOperationException()
    }, object : SuperappAuthBridge {
        override fun isLoggedIn() = true
        override fun getAuthData() = AuthData(user, "token")
        override fun sendEvent(activity: Activity, tag: String, event: SuperappBridgeEvent) = Unit
    }, router, unused())
}

/** A host bridge that the test never reaches. */
inline fun <reified T> unused(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> throw UnsupportedOperationException() } as T

/** The page of the app [appId] opened in a [VkBrowserFragment], as its bridge. */
fun openMiniAppPage(appId: Long): JsVkBrowserBridge {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val page = VkBrowserFragment().apply {
        arguments = android.os.Bundle().apply { putLong("app_id", appId); putString("url", "about:blank") }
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
