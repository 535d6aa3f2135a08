package ru.rustore.sdk.pay.internal

import org.json.JSONObject

/**
 * Reads a response body; a body with a non-zero "code" becomes an error with its "message".
 */
internal class ResponseDeserializer {
    fun deserialize(body: String): JSONObject {
        val json = JSONObject(body)
        val code = json.optInt("code", 0)
        if (code != 0) throw ApiException(code, json.optString("message"))
        return json
    }
}

internal class ApiException(val code: Int, message: String) : RuntimeException(message)
