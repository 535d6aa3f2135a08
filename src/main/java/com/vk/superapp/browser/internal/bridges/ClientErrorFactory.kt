package com.vk.superapp.browser.internal.bridges

import com.vk.superapp.base.js.bridge.Responses
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.js.bridge.events.EventNames

/**
 * Client errors for typed events, carrying the id of the request that the responder is answering.
 */
object ClientErrorFactory {

    fun create(client: VkAppsErrors.Client, responder: JsVkBrowserCoreBridge?, description: String? = null) =
        Responses.ClientError(
            errorType = "client_error",
            errorData = Responses.ErrorData(
                Responses.Type.CLIENT_ERROR,
                description,
                Responses.Reason(client.code, client.reason)
            ),
            requestId = responder?.lastRequestId
        )

    fun createInvalidParamsError(eventName: EventNames, responder: JsVkBrowserCoreBridge?) =
        create(VkAppsErrors.Client.INVALID_PARAMS, responder, eventName.methodName)

    /** A failure of the request: its message is the description. */
    fun createError(eventName: EventNames, responder: JsVkBrowserCoreBridge?, ex: Throwable) =
        create(VkAppsErrors.Client.UNKNOWN_ERROR, responder, ex.message ?: eventName.methodName)
}
