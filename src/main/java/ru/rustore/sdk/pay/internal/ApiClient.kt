/*
 * Holds the HTTP client and the response deserializer that are supplied at construction.
 */
package ru.rustore.sdk.pay.internal

internal class ApiClient(
    private val httpClient: HttpClient,
    private val responseDeserializer: ResponseDeserializer,
)
