/*
 * Builds the subscription request: given an optional integer, it asks the API to create a
 * subscription for this app and subscription id, and wraps the result in a SubscriptionOrder.
 */
package com.vk.superapp.browser.ui

import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.bridges.superappApi
import f9.Observable

private class SubscriptionOrderRequest(
    private val application: WebApiApplication,
    private val subscriptionId: Int
) : (Int?) -> Observable<SubscriptionOrder> {

    override fun invoke(integer: Int?): Observable<SubscriptionOrder> = superappApi
        .app
        .createSubscription(application.id, subscriptionId, integer)
        .map(::SubscriptionOrder)
}
