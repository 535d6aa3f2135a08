package com.vk.api.sdk.requests

import com.vk.api.sdk.VKApiManager
import org.json.JSONObject

/**
 * A call of the API [method] with the parameters added to it, whose answer [parse] turns into the result.
 * An "access_token" parameter signs it with that token; otherwise it goes as the signed-in user, or
 * with no user once [allowNoAuth] was called. Calls go in the API manager's version ([requestApiVersion] is
 * not sent).
 */
abstract class VKRequest<T>(private val method: String, @Suppress("UNUSED_PARAMETER") requestApiVersion: String? = null) :
    com.vk.api.sdk.internal.ApiCommand<T>() {
    private val params = LinkedHashMap<String, String>()
    private var noAuth = false

    fun addParam(name: String, value: String?) {
        if (value != null) params[name] = value
    }

    fun allowNoAuth(): VKRequest<T> = apply { noAuth = true }

    override fun onExecute(manager: VKApiManager): T {
        return parse(manager.call(method, params, params["access_token"] ?: if (noAuth) "" else null))
    }

    @Throws(Exception::class)
    abstract fun parse(response: JSONObject): T
}
