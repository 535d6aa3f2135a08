/*
 * Checks the route of a payment-result deep link. The link must resolve only to DeepLinkActivity,
 * which finishes at once and brings DomovoyHuaweiActivity to the front with clear-top and
 * single-top flags. When a WebViewActivity is open, it also forwards the link there. Delivering
 * that forwarded intent to the web view must log a UnitySendMessage to WebViewBridge.OnDeepLink
 * carrying the link.
 */
package com.jalromex.webview

import android.content.Intent
import android.net.Uri
import com.dalravia.utils.DomovoyHuaweiActivity
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkActivityTest {
    private val link = "exampleapp-yk-result://done?status=ok"
    /**
     * A getter, so each use takes the shadow of the application that is current at that moment.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    private fun receive(): DeepLinkActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest query must match exactly one activity, DeepLinkActivity, so no other
        // component can receive the link.
        val match = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(intent, 0)
        assertEquals(listOf(DeepLinkActivity::class.java.name), match.map { it.activityInfo.name })
        return Robolectric.buildActivity(DeepLinkActivity::class.java, intent).setup().get()
    }

    private fun assertGameBroughtToFront() {
        val front = app.nextStartedActivity
        assertEquals(DomovoyHuaweiActivity::class.java.name, front.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Masking with the two flags checks that both are set while ignoring any other flags on
        // the intent.
        assertEquals(flags, front.flags and flags)
    }

    @Test
    fun linkGoesToTheOpenWebViewAndTheGameComesToFront() {
        Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup()
        WebViewActivity.openUrl(UnityPlayer.currentActivity, "https://pay.example.test")
        // The web view is launched from the very intent that openUrl started, as it would be in
        // the app.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, app.nextStartedActivity).setup()

        assertTrue(receive().isFinishing)
        assertGameBroughtToFront() // started last
        val forwarded = app.nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, forwarded.component!!.className)
        assertEquals(link, forwarded.dataString)

        // Handing the forwarded intent to the already running web view is what makes it pass the
        // link on to Unity.
        web.newIntent(forwarded)
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("Unity").any {
            it.msg == "UnitySendMessage WebViewBridge.OnDeepLink($link)"
        })
        web.pause().stop().destroy()
    }

    @Test
    fun withoutAWebViewTheGameStillComesToFront() {
        // With no web view open, the only expected effect is the front-bring of the host activity.
        Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup()
        assertTrue(receive().isFinishing)
        assertGameBroughtToFront()
    }
}
