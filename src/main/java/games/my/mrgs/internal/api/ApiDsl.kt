@file:JvmName("ApiDsl")

package games.my.mrgs.internal.api

import org.json.JSONObject

/** Builds a request in Kotlin: HttpRequest { url(...); jsonBody(...) }. */
fun HttpRequest(block: HttpRequest.RequestBuilder.() -> Unit): HttpRequest =
    HttpRequest.RequestBuilder().apply(block).build()

fun HttpRequest.RequestBuilder.jsonBody(type: MediaType, json: JSONObject): HttpRequest.RequestBuilder =
    post(HttpRequest.RequestBody.create(type, json.toString()))

class Timeouts internal constructor(private val builder: HttpRequest.RequestBuilder) {
    fun connectTimeout(millis: Long) { builder.connectTimeout(millis) }
    fun readTimeout(millis: Long) { builder.readTimeout(millis) }
    fun writeTimeout(millis: Long) { builder.writeTimeout(millis) }
}

fun HttpRequest.RequestBuilder.timeouts(block: Timeouts.() -> Unit): HttpRequest.RequestBuilder =
    apply { Timeouts(this).block() }

class Retry internal constructor(private val builder: HttpRequest.RequestBuilder) {
    /** Up to three sends through RetryRequestInterceptorV2. */
    fun enable() { builder.maxAttempts(3) }
}

fun HttpRequest.RequestBuilder.retry(block: Retry.() -> Unit): HttpRequest.RequestBuilder =
    apply { Retry(this).block() }

/** Builds the request and sends it on the calling thread. */
fun HttpClient.perform(block: HttpRequest.RequestBuilder.() -> Unit): HttpResponse =
    newCall(HttpRequest(block)).execute()
