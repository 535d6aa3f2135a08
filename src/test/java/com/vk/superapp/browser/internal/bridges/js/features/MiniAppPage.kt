package com.vk.superapp.browser.internal.bridges.js.features

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.miniAppHostApi
import com.vk.superapp.api.standin.unused
import com.vk.superapp.bridges.SuperappApi
import com.vk.superapp.bridges.SuperappAuthBridge
import com.vk.superapp.bridges.SuperappBridgeEvent
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.SuperappUiBridge
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.bridges.dto.AuthData
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.browser.ui.VkBrowserFragment
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The host's API of the mini-app tests: the mini-app parts from the API server stand-in. */
fun hostApi(user: UserId = UserId(42L)): SuperappApi = miniAppHostApi(MiniAppApiServer(user, "+70001112233"))

/**
 * The page of [app] in its screen, for the signed-in [user], with the host's [api] and [router].
 */
class MiniAppPage(
    app: WebApiApplication,
    api: SuperappApi = hostApi(),
    val user: UserId = UserId(42L),
    router: SuperappUiRouterBridge = unused()
) {
    val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val bridge: JsVkBrowserBridge
    val fragment = VkBrowserFragment.newInstance(app, "about:blank", null)

    init {
        SuperappBridges.init(api, object : SuperappAuthBridge {
            override fun isLoggedIn() = true
            override fun getAuthData() = AuthData(user, "token")
            override fun sendEvent(activity: Activity, tag: String, event: SuperappBridgeEvent) = Unit
        }, router, unused<SuperappUiBridge>())
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        bridge = fragment.bridge!!
    }

    /** The page's last event, {type, data}, once the main thread has run. */
    fun lastEvent(): JSONObject {
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(bridge.webView).lastEvaluatedJavascript ?: return JSONObject()
        return JSONObject(js.substringAfter("{detail: ").substringBeforeLast("}));"))
    }

    /** The event that the page gets for [call], once requests running off the main thread have answered. */
    fun awaitEvent(call: () -> Unit): JSONObject {
        val before = shadowOf(bridge.webView).lastEvaluatedJavascript
        call()
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(bridge.webView).lastEvaluatedJavascript == before && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return lastEvent()
    }

    /** The error code of the page's last event. */
    fun lastErrorCode(): Int = lastEvent().getJSONObject("data").getJSONObject("error_data").getInt("error_code")
}
