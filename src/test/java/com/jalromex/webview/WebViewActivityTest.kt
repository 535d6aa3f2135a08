/*
 * Drives WebViewActivity the way the game opens it and checks its contract with the game. That
 * covers page loading, the journey JSON passed to the callback set with setCallback, routing of
 * links by scheme, back navigation and deep-link delivery. Each test sets up the host activity,
 * calls openUrl and launches the intent that openUrl started. The WebView is found by walking the
 * view tree, and its clients are driven through Robolectric shadows. The callback is static, so it
 * is cleared after each test.
 */
package com.jalromex.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.dalravia.utils.DomovoyHuaweiActivity
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val url = "https://pay.example.test/checkout"

    @After
    fun dropCallback() = WebViewActivity.setCallback(null)

    /** Opens the web view as the game does: openUrl on the Unity activity, then the intent it started. */
    private fun openFromGame(): ActivityController<WebViewActivity> {
        Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup()
        WebViewActivity.openUrl(UnityPlayer.currentActivity, url)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // openUrl must start WebViewActivity by explicit component.
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
    }

    private fun webView(activity: WebViewActivity) = activity.window.decorView.findWebView()!!

    /**
     * Depth-first search: it returns the view itself if it is a WebView, otherwise the first
     * WebView found among a group's children in index order, otherwise null; the caller's !! fails
     * the test when there is none.
     */
    private fun android.view.View.findWebView(): WebView? = when (this) {
        is WebView -> this
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }

    /**
     * A main-frame GET request with a gesture and no headers; only the URL varies between calls.
     */
    private fun request(link: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun openUrlLoadsThePageAndReportsTheJourneyToTheGameOnClose() {
        var result: String? = null
        WebViewActivity.setCallback { result = it }

        val controller = openFromGame()
        val view = webView(controller.get())
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        // Progress 40 after onPageStarted shows up as loadProgress 0.4 in the live state JSON,
        // i.e. the percent divided by 100.
        shadowOf(view).webViewClient.onPageStarted(view, url, null)
        shadowOf(view).webChromeClient.onProgressChanged(view, 40)
        assertEquals(0.4, JSONObject(WebViewActivity.getCurrentStateJson()!!)
            .getJSONArray("journey").getJSONObject(0).getDouble("loadProgress"), 1e-9)
        // After onPageFinished, the report made on close shows loadFinished true and loadProgress
        // 1.0.
        shadowOf(view).webViewClient.onPageFinished(view, url)

        // The callback only fires during teardown, so result stays null until this line.
        controller.pause().stop().destroy()
        val json = JSONObject(result!!)
        assertFalse(json.getBoolean("isPaymentAttempted"))
        assertEquals(url, json.getString("webViewUrl"))
        val visit = json.getJSONArray("journey").getJSONObject(0)
        assertEquals(url, visit.getString("url"))
        assertTrue(visit.getBoolean("loadFinished"))
        assertEquals(1.0, visit.getDouble("loadProgress"), 0.0)
        // Once the activity is destroyed there is no current state left to report.
        assertNull(WebViewActivity.getCurrentStateJson())
    }

    @Test
    fun linksRouteByScheme() {
        var result: String? = null
        WebViewActivity.setCallback { result = it }
        val controller = openFromGame()
        val activity = controller.get()
        val view = webView(activity)
        val client = shadowOf(view).webViewClient
        val app = shadowOf(RuntimeEnvironment.getApplication())

        // False means the WebView loads https links itself.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://bank.example.test/3ds")))

        // No app for the bank link: a toast, and no payment attempt
        app.checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(view, request("bankapp://pay?id=1")))
        assertEquals("Нет приложения для открытия ссылки", ShadowToast.getTextOfLatestToast())
        // With checks off, Robolectric records any started intent, so the same bank link now
        // counts as handed over.
        app.checkActivities(false)

        // A bank app takes the link: the payment counts as attempted
        assertTrue(client.shouldOverrideUrlLoading(view, request("bankapp://pay?id=1")))
        // The link reaches the external app unchanged as the intent data, and the web view stays
        // open.
        assertEquals("bankapp://pay?id=1", app.nextStartedActivity.dataString)
        assertFalse(activity.isFinishing)

        // The payment result link closes the web view
        assertTrue(client.shouldOverrideUrlLoading(view, request("exampleapp-yk-result://done")))
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // The final report marks the payment as attempted after the external app took the bank
        // link.
        assertTrue(JSONObject(result!!).getBoolean("isPaymentAttempted"))
    }

    @Test
    fun backGoesBackInHistoryThenCloses() {
        val activity = openFromGame().get()
        val view = webView(activity)
        // With history, back calls goBack exactly once and keeps the activity; without history,
        // back finishes it.
        shadowOf(view).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(view).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(view).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deepLinkIsSentToTheGameAndNoUrlCloses() {
        val controller = openFromGame()
        // A new intent carrying a data URI is passed to the game through UnitySendMessage, which
        // shows up in the log under the tag Unity.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp-yk-result://done?status=ok")))
        assertTrue(ShadowLog.getLogsForTag("Unity").any {
            it.msg == "UnitySendMessage WebViewBridge.OnDeepLink(exampleapp-yk-result://done?status=ok)"
        })

        // An intent with no URL makes the activity finish as soon as it is set up.
        val empty = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)).setup().get()
        assertTrue(empty.isFinishing)
    }
}
