/*
 * Drives the app part of the kit's default API against a MiniAppApiServer for user 42. It covers
 * orders, which need their confirm hash and are never paid, and action suggestions, which step
 * from recommend to add to main screen to none as events and menu adds are reported. Before each
 * test the kit is served, started and signed in.
 */
package com.vk.superapp.api.contract

import com.vk.superapp.api.standin.awaitFirst
import com.vk.superapp.api.standin.signInToKitApi
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.AppLifecycleEvent
import com.vk.superapp.api.dto.app.AutoBuyStatus
import com.vk.superapp.api.internal.requests.app.AddActionSuggestion
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.bridges.SuperappBridges
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultSuperappApiTest {

    private val user = UserId(42L)
    private val server = MiniAppApiServer(user, "+70001112233")

    /** The app part as the kit gives it to a host that brings none: its own requests to the API server. */
    private val app get() = SuperappBridges.superappApi.app

    @Before
    fun signIn() = signInToKitApi(server, user)

    @Test
    fun anOrderIsConfirmedByItsHashAndNeverPaid() {
        // Creating an order fails while the server has no such item. After addItem, the order info
        // reports the item's price of 30.
        assertTrue(runCatching { app.createOrder(7L, "sword", null).awaitFirst() }.isFailure)
        server.addItem(7L, "sword", "Sword", 30)
        assertEquals(30, app.getOrderInfo(7L, "sword", null).awaitFirst().price)

        val order = app.createOrder(7L, "sword", null).awaitFirst()
        // Confirming with the order's own hash gives the status "not_paid", and confirming payment
        // does not succeed.
        assertEquals("not_paid", app.confirmOrder(7L, order.orderId, order.confirmHash).awaitFirst().status)
        assertFalse(app.confirmPayment(7L, order.orderId, order.confirmHash, AutoBuyStatus.DISABLED).awaitFirst().isSuccess)
        // A hash other than the one issued makes confirmation fail.
        assertTrue(runCatching { app.confirmOrder(7L, order.orderId, "forged").awaitFirst() }.isFailure)
    }

    @Test
    fun eachActionIsSuggestedUntilItsEventIsReported() {
        // The first suggestion is RECOMMEND. Reporting the "recommend" event moves it on to
        // ADD_TO_MAIN_SCREEN.
        assertEquals(AddActionSuggestion.Action.RECOMMEND, app.getActionSuggestion(7L, null).awaitFirst().action)
        app.sendActionSuggestionEvent(7L, AppLifecycleEvent.ON_START, "recommend").awaitFirst()
        assertEquals(AddActionSuggestion.Action.ADD_TO_MAIN_SCREEN, app.getActionSuggestion(7L, null).awaitFirst().action)
        // Adding the app to the menu succeeds, after which nothing more is suggested.
        assertTrue(app.addToMenu(7L).awaitFirst())
        assertEquals(AddActionSuggestion.Action.NONE, app.getActionSuggestion(7L, null).awaitFirst().action)
    }
}
