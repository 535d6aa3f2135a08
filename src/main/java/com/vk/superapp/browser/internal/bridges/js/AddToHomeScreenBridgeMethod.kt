/*
 * Pairs the AddToHomeScreen event name with a factory for its error reply. A client error reaching
 * this JsBridgeMethod becomes an AddToHomeScreenEvent carrying that error.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.base.js.bridge.JsBridgeEvent
import com.vk.superapp.base.js.bridge.Responses
import com.vk.superapp.browser.internal.bridges.JsBridgeMethod
import com.vk.superapp.js.bridge.events.AddToHomeScreenEvent
import com.vk.superapp.js.bridge.events.EventNames

internal class AddToHomeScreenBridgeMethod : JsBridgeMethod {
    override fun getEventName(): EventNames = EventNames.AddToHomeScreen

    override fun createErrorResponse(clientError: Responses.ClientError): JsBridgeEvent = AddToHomeScreenEvent(clientError = clientError)
}
