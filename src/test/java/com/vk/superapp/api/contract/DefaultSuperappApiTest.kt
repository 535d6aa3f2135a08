package com.vk.superapp.api.contract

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
        assertTrue(runCatching { app.createOrder(7L, "sword", null).blockingFirst() }.isFailure)
        server.addItem(7L, "sword", "Sword", 30)
        assertEquals(30, app.getOrderInfo(7L, "sword", null).blockingFirst().price)

        val order = app.createOrder(7L, "sword", null).blockingFirst()
        assertEquals("not_paid", app.confirmOrder(7L, order.orderId, order.confirmHash).blockingFirst().status)
        assertFalse(app.confirmPayment(7L, order.orderId, order.confirmHash, AutoBuyStatus.DISABLED).blockingFirst().isSuccess)
        assertTrue(runCatching { app.confirmOrder(7L, order.orderId, "forged").blockingFirst() }.isFailure)
    }

    @Test
    fun eachActionIsSuggestedUntilItsEventIsReported() {
        assertEquals(AddActionSuggestion.Action.RECOMMEND, app.getActionSuggestion(7L, null).blockingFirst().action)
        app.sendActionSuggestionEvent(7L, AppLifecycleEvent.ON_START, "recommend").blockingFirst()
        assertEquals(AddActionSuggestion.Action.ADD_TO_MAIN_SCREEN, app.getActionSuggestion(7L, null).blockingFirst().action)
        assertTrue(app.addToMenu(7L).blockingFirst())
        assertEquals(AddActionSuggestion.Action.NONE, app.getActionSuggestion(7L, null).blockingFirst().action)
    }
}
