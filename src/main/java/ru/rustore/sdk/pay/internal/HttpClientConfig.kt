/*
 * Bundles an HTTP client with a response deserializer as one value.
 */
package ru.rustore.sdk.pay.internal

internal class HttpClientConfig(val httpClient: HttpClient, val deserializer: ResponseDeserializer)
