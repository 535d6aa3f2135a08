package com.vk.superapp.browser.internal.bridges

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.vk.superapp.base.js.bridge.BridgeData
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.js.bridge.events.EventNames

/**
 * Parses a page's request into its typed payload; a payload that does not parse is answered with
 * INVALID_PARAMS through [method] and gives null.
 */
object JsRequestParser {
    private val gson = Gson()

    fun <T : BridgeData> parseRequest(
        payload: String,
        clazz: Class<T>,
        eventName: EventNames,
        bridge: JsVkBrowserCoreBridge,
        method: JsBridgeMethod
    ): T? {
        bridge.lastRequestId = bridge.extractRequestId(payload)
        return try {
            gson.fromJson(payload, clazz) ?: throw JsonParseException("empty request")
        } catch (e: RuntimeException) {
            val error = ClientErrorFactory.create(VkAppsErrors.Client.INVALID_PARAMS, bridge, e.message)
            bridge.sendEventFailed(eventName, method.createErrorResponse(error))
            null
        }
    }
}
