package com.vk.superapp.core.errors

import com.vk.api.sdk.exceptions.VKApiExecutionException
import org.json.JSONObject

/**
 * The errors that the bridge reports to a mini app's page.
 */
object VkAppsErrors {

    enum class Client(val code: Int, val reason: String) {
        UNKNOWN_ERROR(1, "Unknown error"),
        MISSING_PARAMS(3, "Missing required params"),
        USER_DENIED(4, "User denied"),
        INVALID_PARAMS(5, "Invalid params"),
        UNSUPPORTED_PLATFORM(6, "Unsupported platform"),
        ACCESS_DENIED(7, "Access denied"),
        CUSTOM_ERROR(9, "Custom error");

        /**
         * {"error_type": "client_error", "error_data": {"error_code", "error_reason"}}.
         */
        fun toErrorJson(): JSONObject = JSONObject()
            .put("error_type", "client_error")
            .put("error_data", JSONObject().put("error_code", code).put("error_reason", reason))

        fun createError(): JSONObject = toErrorJson()
    }

    /**
     * An API failure keeps its code and message as an api_error; any other throwable is an unknown client error.
     */
    @JvmStatic
    fun fromThrowable(t: Throwable): JSONObject =
        if (t is VKApiExecutionException) {
            JSONObject()
                .put("error_type", "api_error")
                .put("error_data", JSONObject().put("error_code", t.code).put("error_msg", t.message))
        } else {
            Client.UNKNOWN_ERROR.toErrorJson()
        }
}
