/*
 * Checks that HideSplashImageAction makes the controller's WebView visible and detaches the splash
 * image from its parent. With a null image it must still show the WebView.
 */
package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HideSplashImageActionTest {
    @Test
    fun theSplashImageGivesWayToTheWebView() {
        val context = RuntimeEnvironment.getApplication()
        // The WebView starts GONE, so a visible WebView can only come from the action.
        val controller = SplashAdController(WebView(context).apply { visibility = View.GONE })
        val image = ImageView(context)
        // The image is given a parent so that its removal can be seen through image.parent.
        FrameLayout(context).addView(image)
        HideSplashImageAction(image, controller).invoke()
        assertEquals(View.VISIBLE, controller.webView.visibility)
        assertNull(image.parent)

        controller.webView.visibility = View.GONE
        // A null image is accepted; only the WebView is changed.
        HideSplashImageAction(null, controller).invoke()
        assertEquals(View.VISIBLE, controller.webView.visibility)
    }
}
