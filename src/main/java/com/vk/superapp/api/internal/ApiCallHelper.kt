package com.vk.superapp.api.internal

import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.internal.ApiCommand
import com.vk.dto.common.id.UserId
import org.json.JSONObject

/**
 * One API method call: its parameters, sent by the API manager, and the parsing of the server's answer.
 */
abstract class ApiCallHelper<T>(private val method: String) : ApiCommand<T>() {

    private val params = LinkedHashMap<String, String>()

    /** A null value is left out of the request. */
    fun addStringParam(name: String, value: String?) {
        if (value != null) params[name] = value
    }

    fun addIntParam(name: String, value: Int) {
        params[name] = value.toString()
    }

    fun addLongParam(name: String, value: Long) {
        params[name] = value.toString()
    }

    fun addUserIdParam(name: String, value: UserId) {
        params[name] = value.value.toString()
    }

    abstract fun parse(responseJson: JSONObject): T

    override fun onExecute(manager: VKApiManager): T = parse(manager.call(method, params))
}
