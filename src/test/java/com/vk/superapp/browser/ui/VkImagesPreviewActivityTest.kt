/*
 * Connects a JsVkBrowserBridge to a WebView and to a BrowserPresenter for app 7, then calls
 * VKWebAppShowImages. The reply event is read by parsing the last JavaScript the WebView
 * evaluated. A valid call starts VkImagesPreviewActivity, whose pager holds every image and opens
 * at start_index. An index past the end of the list fails and starts nothing.
 */
package com.vk.superapp.browser.ui

import android.os.Looper
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.signInToKitApi
import com.vk.superapp.browser.R
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.browser.internal.delegates.BrowserPresenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkImagesPreviewActivityTest {

    @Test
    fun aPageOpensItsImagesAtTheAskedOneAndABadIndexIsRefused() {
        signInToKitApi(MiniAppApiServer(UserId(42), "+70001112233"), UserId(42))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "page").commitNow()
        val webView = WebView(activity)
        val bridge = JsVkBrowserBridge().also { it.webView = webView }
        BrowserPresenter(7L, fragment, "game", bridge)
        // Drains the main looper, then keeps the text between the first "{detail: " and the last
        // "}));" of the evaluated script, which is the event's JSON object.
        fun lastEvent(): JSONObject {
            shadowOf(Looper.getMainLooper()).idle()
            return JSONObject(shadowOf(webView).lastEvaluatedJavascript.substringAfter("{detail: ").substringBeforeLast("}));"))
        }

        bridge.VKWebAppShowImages("""{"images": ["https://127.0.0.1/a.png", "https://127.0.0.1/b.png"], "start_index": 1}""")
        assertEquals("VKWebAppShowImagesResult", lastEvent().getString("type"))
        val intent = shadowOf(activity).nextStartedActivity
        val preview = Robolectric.buildActivity(VkImagesPreviewActivity::class.java, intent).setup().get()
        val pager = preview.findViewById<ViewPager2>(R.id.vk_superapp_images_preview_pager)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)

        // Index 3 on a one-image list is out of range, so the call fails. nextStartedActivity
        // stays null because the first call to it already consumed the earlier intent.
        bridge.VKWebAppShowImages("""{"images": ["https://127.0.0.1/a.png"], "start_index": 3}""")
        val failed = lastEvent()
        assertEquals("VKWebAppShowImagesFailed", failed.getString("type"))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
