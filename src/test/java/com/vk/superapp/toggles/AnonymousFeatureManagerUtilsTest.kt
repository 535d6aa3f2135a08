/*
 * Starts the kit's common parts against MiniAppApiServer, then drives
 * AnonymousFeatureManagerUtils.updateFeatures and checks what AnonymousFeatureManager holds. Only
 * toggles named in the settings are taken. One the server enables becomes enabled with its value,
 * one it does not enable stays off, and a server toggle nobody asked for is ignored. After a
 * logout update and a sign-in, a new update picks up a toggle the server enabled in between.
 */
package com.vk.superapp.toggles

import com.vk.dto.common.id.UserId
import com.vk.superapp.SuperappKit
import com.vk.superapp.SuperappKitCommon
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.gameKitConfig
import com.vk.superapp.api.standin.serveApi
import com.vk.superapp.api.standin.signIn
import com.vk.superapp.bridges.DefaultSuperappScreenBridge
import com.vk.superapp.bridges.DefaultSuperappUiBridge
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

    /**
     * Polls every 10 ms for up to 5 seconds and then asserts the condition, so a late result fails
     * the test instead of hanging it.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(condition())
    }

    @Test
    fun togglesAreFetchedOnceAtStartThenAgainWhenTheUserSignsIn() {
        val server = MiniAppApiServer(UserId(42), "+70001112233")
        // The kit's common start (its API), then the toggles' first update, as the kit's start makes it.
        serveApi(server)
        val app = RuntimeEnvironment.getApplication()
        val config = gameKitConfig(app)
        SuperappKitCommon.init(config.superappConfig, SuperappKitCommon.Bridges(DefaultSuperappRouter(), DefaultSuperappScreenBridge(),
            DefaultSuperappUiBridge), SuperappKit.BridgesBuilder(config).build())
        server.setToggle("games_catalog", true, "v1")
        server.setToggle("not_asked", true, null)
        val manager = AnonymousFeatureManager()
        val settings = SuperappConfig.AnonymousFeatureSettings(manager, setOf("games_catalog", "vk_pay"), 0L)
        val utils = AnonymousFeatureManagerUtils(app, VkBaseExecutorProvider())

        utils.updateFeatures(FeatureUpdateState(settings, false))
        await { manager.isEnabled("games_catalog") }
        assertEquals("v1", manager.getValue("games_catalog"))
        assertFalse(manager.isEnabled("vk_pay"))
        assertFalse(manager.isEnabled("not_asked"))

        // Signed out, then in: the toggles are fetched again for the signed-in user.
        utils.updateFeatures(FeatureUpdateState(settings, false, isLogout = true))
        // This toggle is enabled only after the first fetch, so seeing it later proves that a
        // second request was made.
        server.setToggle("vk_pay", true, null)
        signIn(UserId(42))
        utils.updateFeatures(FeatureUpdateState(settings, true))
        await { manager.isEnabled("vk_pay") }
    }
}
