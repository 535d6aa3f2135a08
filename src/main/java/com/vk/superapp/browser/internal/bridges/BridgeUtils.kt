package com.vk.superapp.browser.internal.bridges

import org.json.JSONObject

/**
 * The plain answers of the bridge methods.
 */
object BridgeUtils {
    /** {"result": true} */
    fun successResult(): JSONObject = JSONObject().put("result", true)

    fun successResponse(): JSONObject = successResult()
}
