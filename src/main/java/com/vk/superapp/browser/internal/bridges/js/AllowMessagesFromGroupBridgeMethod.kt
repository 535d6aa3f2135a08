/*
 * Links the AllowMessagesFromGroup event name to its error reply. The AllowMessagesFromGroup
 * action passes this object to JsRequestParser, and client errors are wrapped in an
 * AllowMessagesFromGroupEvent.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.base.js.bridge.JsBridgeEvent
import com.vk.superapp.base.js.bridge.Responses
import com.vk.superapp.browser.internal.bridges.JsBridgeMethod
import com.vk.superapp.js.bridge.events.AllowMessagesFromGroupEvent
import com.vk.superapp.js.bridge.events.EventNames

internal class AllowMessagesFromGroupBridgeMethod : JsBridgeMethod {
    override fun getEventName(): EventNames = EventNames.AllowMessagesFromGroup

    override fun createErrorResponse(clientError: Responses.ClientError): JsBridgeEvent =
        AllowMessagesFromGroupEvent(clientError = clientError)
}
