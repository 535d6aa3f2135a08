package com.vk.superapp.browser.internal.bridges.js.features

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The page commands that other parts of the app handle, by name: a handler gets the request's JSON
 * (null when the page sent none or no JSON) and gives the answer, or null for none.
 */
object JsFeatureRegistry {
    private val handlers = ConcurrentHashMap<String, (JSONObject?) -> JSONObject?>()

    fun register(name: String, handler: (JSONObject?) -> JSONObject?) {
        handlers[name] = handler
    }

    /** The answer of the handler of [name] to [data]; null when none is registered or it gives none. */
    fun handle(name: String, data: String?): JSONObject? =
        handlers[name]?.invoke(data?.let { runCatching { JSONObject(it) }.getOrNull() })
}
