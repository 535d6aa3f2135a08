package ru.rustore.sdk.pay.internal

/**
 * Конфигурация http-клиента
 *
 * @property httpClient http-клиент
 * @property deserializer Десериализатор результата
 */
internal class HttpApiConfig(
    val httpClient: HttpTransport,
    val deserializer: ResponseDeserializer
)
