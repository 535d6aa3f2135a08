/*
 * Builds the ping request for an order: given an optional integer, it calls pingOrder with the app
 * id and the provider's order id, and wraps each result in a PingWebOrder.
 */
package com.vk.superapp.browser.ui

import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.browser.internal.bridges.js.features.ShowOrderBoxFeature.OrderIdProvider
import f9.Observable

private class PingWebOrderRequest(
    private val application: WebApiApplication,
    private val orderIdProvider: OrderIdProvider
): (Int?) -> Observable<PingWebOrder> {
    override fun invoke(integer: Int?): Observable<PingWebOrder> = superappApi
            .app
            .pingOrder(
                application.id,
                orderIdProvider.orderId,
                integer
            )
            .map(::PingWebOrder)
}
