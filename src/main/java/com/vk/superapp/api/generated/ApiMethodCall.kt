package com.vk.superapp.api.generated

import com.vk.api.generated.base.dto.BaseOkResponseDto
import org.json.JSONObject

/**
 * One API method as the generated services describe it: its name, its parameters (null ones left
 * out) and how its answer's "response" is read.
 */
class ApiMethodCall<T>(
    val method: String,
    params: Map<String, Any?>,
    val parse: (JSONObject) -> T
) {
    val params: Map<String, String> = params.mapNotNull { (name, value) ->
        when (value) {
            null -> null
            is Boolean -> name to if (value) "1" else "0"
            is List<*> -> name to value.joinToString(",")
            else -> name to value.toString()
        }
    }.toMap()

    companion object {
        /** A method that answers 1 ([BaseOkResponseDto.OK]) when done; another answer is given as it came. */
        fun ok(method: String, params: Map<String, Any?>): ApiMethodCall<Any> =
            ApiMethodCall(method, params) { json -> json.get("response").let { BaseOkResponseDto.from(it as? Int ?: -1) ?: it } }
    }
}
