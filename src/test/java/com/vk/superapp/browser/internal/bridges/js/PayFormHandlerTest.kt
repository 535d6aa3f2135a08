/*
 * Checks that the page's VKWebAppOpenPayForm call reaches the host router's showPayForm, with the
 * app id, action and params passed as strings. It also checks that a demo app, and a request whose
 * params are missing or are not an object, get an error code and open no form.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.browser.internal.bridges.js.features.MiniAppPage
import com.vk.superapp.browser.ui.router.DefaultSuperappRouter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayFormHandlerTest {

    /** The forms that the host opened: app id, action, params. */
    private val opened = mutableListOf<List<String>>()
    /**
     * Only showPayForm is overridden. Class delegation forwards every other SuperappUiRouterBridge
     * call to a fresh DefaultSuperappRouter.
     */
    private val router = object : SuperappUiRouterBridge by DefaultSuperappRouter() {
        override fun showPayForm(appId: String, action: String, params: String) {
            opened += listOf(appId, action, params)
        }
    }

    @Test
    fun opensThePayFormWithThePagesParams() {
        val page = MiniAppPage(WebApiApplication(7L, "game"), router = router)
        page.bridge.VKWebAppOpenPayForm("""{"app_id": 7, "action": "pay-to-service", "params": {"amount": 10}}""")
        // lastEvent idles the main looper, so any work the handler posted has run before opened is
        // read.
        page.lastEvent()
        // The numeric app id 7 arrives as "7", and the params object arrives re-serialized without
        // spaces, as {"amount":10}.
        assertEquals(listOf("7", "pay-to-service", """{"amount":10}"""), opened.single())
    }

    @Test
    fun refusesDemoAppsAndBadRequests() {
        var page = MiniAppPage(WebApiApplication(7L, "demo", demo = true), router = router)
        page.bridge.VKWebAppOpenPayForm("""{"app_id": 7, "action": "pay-to-service", "params": {}}""")
        // The demo flag alone makes this otherwise valid request fail with code 7.
        assertEquals(7, page.lastErrorCode())

        page = MiniAppPage(WebApiApplication(7L, "game"), router = router)
        page.bridge.VKWebAppOpenPayForm("""{"app_id": 7, "action": "pay-to-service"}""")
        // A request with no params field fails with code 3.
        assertEquals(3, page.lastErrorCode())
        page.bridge.VKWebAppOpenPayForm("""{"app_id": 7, "action": "pay-to-service", "params": 10}""")
        // A number in place of the params object fails with code 5, not 3.
        assertEquals(5, page.lastErrorCode())
        // None of the three refused requests reached showPayForm.
        assertEquals(0, opened.size)
    }
}
