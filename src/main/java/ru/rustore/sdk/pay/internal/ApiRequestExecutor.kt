package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.reactive.single.Single

/**
 * Sends the request through the client and reads the body with its deserializer.
 */
internal class ApiRequestExecutor(
    private val apiClient: HttpClientConfig,
) : (ApiRequest) -> Single<JSONObject> {
    override fun invoke(request: ApiRequest): Single<JSONObject> = Single.from {
        apiClient.deserializer.deserialize(apiClient.httpClient.execute(request))
    }
}
