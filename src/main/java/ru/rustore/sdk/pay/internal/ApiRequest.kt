package ru.rustore.sdk.pay.internal

/**
 * A request to the payment API: a path under the API's base URL, with a JSON body or none.
 */
internal sealed interface ApiRequest {
    val path: String
    val body: String?

    data class Request(
        override val path: String,
        val headers: Map<String, String>,
        override val body: String?,
    ) : ApiRequest

    data class ApiRequestData(
        override val path: String,
        override val body: String,
    ) : ApiRequest
}
