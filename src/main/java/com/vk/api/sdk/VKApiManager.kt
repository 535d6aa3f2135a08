package com.vk.api.sdk

import com.vk.api.sdk.exceptions.VKApiExecutionException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs API calls with its config and the credentials set on it.
 */
class VKApiManager(private val config: VKApiConfig) {
    @Volatile
    private var credentials: List<ApiCredentials> = CopyOnWriteArrayList()

    @Volatile
    private var illegalCredentialsListener: IllegalCredentialsListener? = null

    /** The config the calls are made with. */
    fun l(): VKApiConfig = config

    fun setCredentials(list: List<ApiCredentials>) {
        credentials = CopyOnWriteArrayList(list)
    }

    /** The credentials the calls are signed with, the first by default. */
    fun credentials(): List<ApiCredentials> = credentials.toList()

    /** Puts [list] in place of the credentials the calls are signed with. */
    fun t(list: List<ApiCredentials>) = setCredentials(list)

    /** [listener] hears when the server refuses the credentials. */
    fun v(listener: IllegalCredentialsListener) {
        illegalCredentialsListener = listener
    }

    /**
     * Calls [method] on the API host ([ApiHost.a]) with [params], signed with [accessToken] (else the
     * first credential's, else the config's), and gives the server's answer. An answer with an error
     * throws [VKApiExecutionException]; error 5 (authorization failed) also tells the listener.
     */
    fun call(method: String, params: Map<String, String>, accessToken: String? = null): JSONObject {
        val credential = credentials.firstOrNull()
        val token = accessToken ?: credential?.accessToken ?: config.accessToken()
        val form = LinkedHashMap(params)
        if (token.isNotEmpty()) form["access_token"] = token
        form["v"] = API_VERSION
        config.lang?.let { form["lang"] = it }
        val host = ApiHost.a()
        val scheme = if (host.startsWith("localhost") || host.startsWith("127.")) "http" else "https"
        val connection = URL("$scheme://$host/method/$method").openConnection() as HttpURLConnection
        val body = form.entries.joinToString("&") { "${enc(it.key)}=${enc(it.value)}" }.toByteArray()
        val answer = try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body) }
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
        val error = answer.optJSONObject("error") ?: return answer
        val code = error.optInt("error_code")
        if (code == AUTH_FAILED && (credential == null || token == credential.accessToken)) illegalCredentialsListener?.onIllegalCredentials(credential)
        throw VKApiExecutionException(code, method, error.optString("error_msg"))
    }

    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8")

    private companion object {
        const val API_VERSION = "5.131"
        const val AUTH_FAILED = 5
    }
}
