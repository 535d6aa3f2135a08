package com.vk.superapp.browser.internal.ui.shortcats

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.miniAppHostApi
import com.vk.superapp.bridges.SuperappAuthBridge
import com.vk.superapp.bridges.SuperappBridgeEvent
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.dto.AuthData
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.ui.VkBrowserFragment
import com.vk.superapp.browser.ui.router.DefaultSuperappRouter
import com.vk.superapp.bridges.DefaultSuperappUiBridge
import com.vk.superapp.SuperappKitCommon
import com.vk.superapp.core.SuperappConfig
import com.vk.superapp.core.utils.VkBaseExecutorProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShortcutActivityTest {

    private val authEvents = ArrayList<SuperappBridgeEvent>()

    private fun host(isLoggedIn: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        SuperappKitCommon.init(
            SuperappConfig.Builder(app).setAppInfo(SuperappConfig.AppInfo("game", "1", "1.0"))
                .setExecutorProvider(VkBaseExecutorProvider()).build()
        )
        val user = UserId(42L)
        SuperappBridges.init(miniAppHostApi(MiniAppApiServer(user, "+70001112233")), object : SuperappAuthBridge {
            override fun isLoggedIn() = isLoggedIn
            override fun getAuthData() = AuthData(user, "token")
            override fun sendEvent(activity: Activity, tag: String, event: SuperappBridgeEvent) {
                authEvents.add(event)
            }
        }, DefaultSuperappRouter(), DefaultSuperappUiBridge)
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(ShortcutActivity::class.java, intent).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun shortcutOpensTheAppsPage() {
        host(isLoggedIn = true)
        val activity = open(Intent().putExtra("app_id", 77L).putExtra("ref", "home"))

        val page = activity.supportFragmentManager.findFragmentById(BrowserIds.fragment_container) as VkBrowserFragment
        assertEquals("https://localhost/app77/index.html?ref=home", shadowOf(page.view as WebView).lastLoadedUrl)
        assertTrue(page.bridge != null)
    }

    @Test
    fun signedOutUserIsSentToSignInAndSeesTheError() {
        host(isLoggedIn = false)
        val activity = open(Intent().putExtra("app_id", 77L))

        assertEquals(77L, (authEvents.single() as SuperappBridgeEvent.AuthRequired).appId)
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
