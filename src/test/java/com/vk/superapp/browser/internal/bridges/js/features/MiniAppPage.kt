package com.vk.superapp.browser.internal.bridges.js.features

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.TestHost
import com.vk.superapp.api.standin.signInToKitApi
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.browser.ui.VkBrowserFragment
import com.vk.superapp.browser.ui.router.DefaultSuperappRouter
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The page of [app] in its screen, for the signed-in [user], its calls answered by the API [server]; the host's [router].
 */
class MiniAppPage(
    app: WebApiApplication,
    val server: MiniAppApiServer = MiniAppApiServer(UserId(42L), "+70001112233"),
    val user: UserId = UserId(42L),
    router: SuperappUiRouterBridge = DefaultSuperappRouter()
) {
    val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val bridge: JsVkBrowserBridge
    val fragment = VkBrowserFragment.newInstance(app, "about:blank", null)

    init {
        TestHost.router = router
        signInToKitApi(server, user)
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
