package com.vk.superapp.browser.internal.bridges.js.features

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.vk.superapp.bridges.SuperappApi
import com.vk.superapp.bridges.SuperappAuthBridge
import com.vk.superapp.bridges.SuperappBridgeEvent
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.browser.ui.VkBrowserFragment
import io.reactivex.rxjava3.core.Single
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class JsTranslationsDelegateTest {

    /** The host's translation service: a small phrase book into Russian; other languages fail. */
    private val phrases = mapOf("Play" to "Играть", "Exit" to "Выход")
    private lateinit var bridge: JsVkBrowserBridge

    @Before
    fun openPage() {
        val api = object : SuperappApi {
            override val account get() = throw UnsupportedOperationException()
            override val auth get() = throw UnsupportedOperationException()
            override val translations = SuperappApi.Translations { texts, language ->
                if (language != "ru") Single.error(IllegalArgumentException("no $language"))
                else Single.just(SuperappApi.Translation(texts.map { phrases[it] ?: it }, "en"))
            }
        }
        SuperappBridges.init(api, object : SuperappAuthBridge {
            override fun isLoggedIn() = false
            override fun getAuthData() = throw UnsupportedOperationException()
            override fun sendEvent(activity: Activity, tag: String, event: SuperappBridgeEvent) = Unit
        }, unused(), unused())
        bridge = com.vk.superapp.api.standin.openMiniAppPage(7L)
    }

    /** A bridge that the page's translations never reach. */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> throw UnsupportedOperationException() } as T

    private fun lastEvent(): JSONObject {
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(bridge.webView).lastEvaluatedJavascript
        return JSONObject(js.substringAfter("{detail: ").substringBeforeLast("}));"))
    }

    @Test
    fun translatesAnArrayOrAListAndRefusesBadRequests() {
        bridge.VKWebAppTranslate("""{"texts": ["Play", "Exit"], "translation_language": "ru"}""")
        var event = lastEvent()
        assertEquals("VKWebAppTranslateResult", event.getString("type"))
        assertEquals("""["Играть","Выход"]""", event.getJSONObject("data").getJSONArray("texts").toString())
        assertEquals("en", event.getJSONObject("data").getString("source_lang"))

        bridge.VKWebAppTranslate("""{"texts": "Exit,,Play", "translation_language": "ru"}""")
        assertEquals("""["Выход","Играть"]""", lastEvent().getJSONObject("data").getJSONArray("texts").toString())

        bridge.VKWebAppTranslate(null)
        event = lastEvent()
        assertEquals("VKWebAppTranslateFailed", event.getString("type"))
        val missing = event.getJSONObject("data").getJSONObject("error_data").getInt("error_code")

        bridge.VKWebAppTranslate("""{"texts": 5, "translation_language": "ru"}""")
        val invalid = lastEvent().getJSONObject("data").getJSONObject("error_data").getInt("error_code")
        assertFalse(missing == invalid)

        bridge.VKWebAppTranslate("""{"texts": ["Play"], "translation_language": "de"}""")
        assertEquals("VKWebAppTranslateFailed", lastEvent().getString("type"))
    }
}
