package ru.rustore.sdk.pay.internal

/**
 * Sends an API request to the payment service and returns the response body.
 */
internal fun interface HttpClient {
    fun execute(request: ApiRequest): String
}

/** The name HttpApiConfig gives the same client. */
internal typealias HttpTransport = HttpClient
