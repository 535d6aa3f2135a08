package com.vk.superapp.browser.internal.ui.shortcats

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.vk.api.sdk.VK
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.signInToKitApi
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.ui.VkBrowserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ShortcutActivityTest {

    /** The game with the kit started and its API on this machine; the user signed in or not. */
    private fun host(isLoggedIn: Boolean) {
        val user = UserId(42L)
        signInToKitApi(MiniAppApiServer(user, "+70001112233"), user)
        if (!isLoggedIn) VK.u()
    }

    /** The shortcut's screen, once its app's page is open or its error shows. */
    private fun open(intent: Intent): ShortcutActivity {
        val activity = Robolectric.buildActivity(ShortcutActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && activity.supportFragmentManager.findFragmentById(BrowserIds.fragment_container) == null &&
            activity.findViewById<View>(BrowserIds.error)?.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return activity
    }

    @Test
    fun shortcutOpensTheAppsPage() {
        host(isLoggedIn = true)
        val activity = open(Intent().putExtra("app_id", 77L).putExtra("ref", "home"))

        val page = activity.supportFragmentManager.findFragmentById(BrowserIds.fragment_container) as VkBrowserFragment
        val url = shadowOf(page.view as WebView).lastLoadedUrl
        assertTrue(url, url.startsWith("https://localhost/app77/index.html?") && url.endsWith("&ref=home"))
        assertTrue(page.bridge != null)
    }

    @Test
    fun signedOutUserIsSentToSignInAndSeesTheError() {
        host(isLoggedIn = false)
        val activity = open(Intent().putExtra("app_id", 77L))

        assertTrue(ShadowLog.getLogs().any { "AuthRequired needs the host's sign-in" in it.msg })
        assertEquals(View.VISIBLE, activity.findViewById<View>(BrowserIds.error).visibility)
    }

    @Test
    fun shortcutWithoutAnAppFinishes() {
        host(isLoggedIn = true)
        val activity = open(Intent())
        assertTrue(activity.isFinishing)
        assertEquals(null, activity.supportFragmentManager.findFragmentById(BrowserIds.fragment_container))
    }
}
