package com.vk.superapp.toggles

import android.app.Activity
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.miniAppHostApi
import com.vk.superapp.bridges.DefaultSuperappUiBridge
import com.vk.superapp.bridges.SuperappAuthBridge
import com.vk.superapp.bridges.SuperappBridgeEvent
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.dto.AuthData
import com.vk.superapp.browser.ui.router.DefaultSuperappRouter
import com.vk.superapp.core.SuperappConfig
import com.vk.superapp.core.utils.VkBaseExecutorProvider
import com.vk.toggle.anonymous.AnonymousFeatureManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnonymousFeatureManagerUtilsTest {

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(condition())
    }

    @Test
    fun togglesAreFetchedOnceAtStartThenAgainWhenTheUserSignsIn() {
        val server = MiniAppApiServer(UserId(42), "+70001112233")
        var loggedIn = false
        SuperappBridges.init(miniAppHostApi(server), object : SuperappAuthBridge {
            override fun isLoggedIn() = loggedIn
            override fun getAuthData() = AuthData(UserId(42), "token")
            override fun sendEvent(activity: Activity, tag: String, event: SuperappBridgeEvent) = Unit
        }, DefaultSuperappRouter(), DefaultSuperappUiBridge)
        server.setToggle("games_catalog", true, "v1")
        server.setToggle("not_asked", true, null)
        val manager = AnonymousFeatureManager()
        val settings = SuperappConfig.AnonymousFeatureSettings(manager, setOf("games_catalog", "vk_pay"), 0L)
        val utils = AnonymousFeatureManagerUtils(RuntimeEnvironment.getApplication(), VkBaseExecutorProvider())

        utils.updateFeatures(FeatureUpdateState(settings, false))
        await { manager.isEnabled("games_catalog") }
        assertEquals("v1", manager.getValue("games_catalog"))
        assertFalse(manager.isEnabled("vk_pay"))
        assertFalse(manager.isEnabled("not_asked"))

        // Signed out, then in: the toggles are fetched again for the signed-in user.
        utils.updateFeatures(FeatureUpdateState(settings, false, isLogout = true))
        server.setToggle("vk_pay", true, null)
        loggedIn = true
        utils.updateFeatures(FeatureUpdateState(settings, true))
        assertTrue(manager.isEnabled("vk_pay"))
    }
}
