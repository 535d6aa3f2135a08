package com.vk.superapp.browser.internal.bridges

import com.vk.superapp.base.js.bridge.JsBridgeEvent
import com.vk.superapp.base.js.bridge.Responses
import com.vk.superapp.js.bridge.events.EventNames

/**
 * A typed bridge method: its event and how its failures reach the page.
 */
interface JsBridgeMethod {
    fun getEventName(): EventNames

    fun createErrorResponse(clientError: Responses.ClientError): JsBridgeEvent
}
