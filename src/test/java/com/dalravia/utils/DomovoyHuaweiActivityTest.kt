/*
 * Checks what starting DomovoyHuaweiActivity brings. A static switch makes finish() throw instead
 * of finishing. The 3-D Secure payment page opened afterwards gets a WebView that fills the
 * remaining height, while another page with the same layout keeps its sizes. The switch is static
 * and outlives each test, so the @After turns it off whatever a test leaves behind.
 * PageWithWebView builds the layout such pages use: a title above a WebView that wraps its
 * content.
 */
package com.dalravia.utils

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.evtatia.sdk.kassa.payments.threeDS.WebViewActivity

@RunWith(RobolectricTestRunner::class)
class DomovoyHuaweiActivityTest {
    @After
    fun guardOff() {
        DomovoyHuaweiActivity.crashOnFinish = false
    }

    @Test
    fun finishGuardThrowsWhileOnAndFinishesOtherwise() {
        val activity = Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup().get()
        DomovoyHuaweiActivity.crashOnFinish = true
        assertThrows(UnsupportedOperationException::class.java) { activity.finish() }
        // The throw happens before the activity is marked as finishing, so it can still finish
        // later.
        assertFalse(activity.isFinishing)
        DomovoyHuaweiActivity.crashOnFinish = false
        activity.finish()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theThreeDSecurePageWebViewFillsTheSpaceItsSiblingsLeave() {
        Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup()
        val page = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        val params = page.webView.layoutParams as LinearLayout.LayoutParams
        // A height of 0 with weight 1 makes the WebView take all the height the title leaves in
        // the vertical LinearLayout.
        assertEquals(0, params.height)
        assertEquals(1.0f, params.weight)
    }

    @Test
    fun otherActivitiesAreLeftAlone() {
        Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup()
        val other = Robolectric.buildActivity(OtherPage::class.java).setup().get()
        // OtherPage keeps the WRAP_CONTENT height its onCreate set, so the layout change does not
        // reach every activity that holds a WebView in a LinearLayout.
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, other.webView.layoutParams.height)
    }
}

/** A page with a WebView in a LinearLayout under a title, as a payment SDK's page lays it out. */
open class PageWithWebView : Activity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(android.widget.TextView(context).apply { text = "3-D Secure" })
            // Here the WebView wraps its content; otherActivitiesAreLeftAlone expects this height
            // unchanged.
            addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        })
    }
}

/**
 * The same layout under another class, used as a page the game activity should leave alone.
 */
class OtherPage : PageWithWebView()
