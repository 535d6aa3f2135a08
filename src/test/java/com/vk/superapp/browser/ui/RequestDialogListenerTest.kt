/*
 * Calls VKWebAppShowRequestBox on a MiniAppPage whose router answers the request box through a
 * supplied lambda. It then checks the result event, the error codes and the requests that
 * MiniAppApiServer records. A confirmed box sends one request carrying the app id, recipient, text
 * and key. A cancelled or merely dismissed box fails with code 4, and a call without a message
 * fails with code 3; neither case sends anything.
 */
package com.vk.superapp.browser.ui

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.user.WebUserShortInfo
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.browser.internal.bridges.js.features.MiniAppPage
import com.vk.superapp.browser.ui.router.DefaultSuperappRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestDialogListenerTest {
    private val user = UserId(42L)
    private val server = MiniAppApiServer(user, "+70001112233")

    /** The page of a game whose request box the user answers with [answer]. */
    private fun page(answer: (SuperappUiRouterBridge.RequestDialogCallback) -> Unit) = MiniAppPage(
        WebApiApplication(7L, "game"), server, user,
        object : SuperappUiRouterBridge by DefaultSuperappRouter() {
            // The callback is invoked synchronously, so the answer is settled before
            // showRequestBox returns; every other router method is delegated to
            // DefaultSuperappRouter.
            override fun showRequestBox(
                app: WebApiApplication, user: WebUserShortInfo, message: String, callback: SuperappUiRouterBridge.RequestDialogCallback
            ) = answer(callback)
        }
    )

    @Test
    fun sendsTheRequestThatTheUserConfirms() {
        // The dismiss that follows the confirm must not turn the confirmed result into a failure.
        val page = page { it.onConfirm(); it.onDismiss() }
        val event = page.awaitEvent { page.bridge.VKWebAppShowRequestBox("""{"uid": 5, "message": "Join me", "requestKey": "lvl7"}""") }
        assertEquals("VKWebAppShowRequestBoxResult", event.getString("type"))
        val sent = server.sentRequests.single()
        assertEquals(listOf("7", "5", "Join me", "lvl7"), listOf(sent["app_id"], sent["user_id"], sent["text"], sent["key"]))
    }

    @Test
    fun aRefusalOrAClosedBoxIsADenialAndBadRequestsFail() {
        var page = page { it.onCancel(); it.onDismiss() }
        page.bridge.VKWebAppShowRequestBox("""{"uid": 5, "message": "Join me"}""")
        assertEquals(4, page.lastErrorCode())

        page = page { it.onDismiss() }
        page.bridge.VKWebAppShowRequestBox("""{"uid": 5, "message": "Join me"}""")
        assertEquals(4, page.lastErrorCode())
        page.bridge.VKWebAppShowRequestBox("""{"uid": 5}""")
        assertEquals(3, page.lastErrorCode())
        assertTrue(server.sentRequests.isEmpty())
    }
}
