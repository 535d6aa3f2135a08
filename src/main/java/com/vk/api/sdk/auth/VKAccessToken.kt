package com.vk.api.sdk.auth

import com.vk.api.sdk.VKKeyValueStorage
import com.vk.dto.common.id.UserId

/**
 * A signed-in user's access token, with its secret and lifetime ([expiresInSec] 0: it doesn't expire),
 * kept in a [VKKeyValueStorage] between runs.
 */
class VKAccessToken(
    val userId: UserId,
    val accessToken: String,
    val secret: String?,
    val expiresInSec: Int,
    val createdMs: Long = System.currentTimeMillis()
) {
    /** The access token. */
    fun b(): String = accessToken

    /** When it expires, in seconds since the epoch; 0 when it doesn't. */
    fun d(): Long = if (expiresInSec > 0) createdMs / 1000L + expiresInSec else 0L

    /** The token's secret. */
    fun e(): String? = secret

    /** The user's id. */
    fun f(): Long = userId.value

    /** Whether the token can still be used. */
    fun g(): Boolean = expiresInSec <= 0 || System.currentTimeMillis() < createdMs + expiresInSec * 1000L

    /** Saves it in [storage]. */
    fun h(storage: VKKeyValueStorage) {
        storage.put(KEY_USER_ID, userId.value.toString())
        storage.put(KEY_ACCESS_TOKEN, accessToken)
        storage.put(KEY_SECRET, secret)
        storage.put(KEY_EXPIRES_IN, expiresInSec.toString())
        storage.put(KEY_CREATED, createdMs.toString())
    }

    companion object j {
        private const val KEY_USER_ID = "user_id"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_SECRET = "secret"
        private const val KEY_EXPIRES_IN = "expires_in"
        private const val KEY_CREATED = "created"

        /** The token saved in [storage], null when none is. */
        fun c(storage: VKKeyValueStorage): VKAccessToken? {
            val token = storage.get(KEY_ACCESS_TOKEN) ?: return null
            val userId = storage.get(KEY_USER_ID)?.toLongOrNull() ?: return null
            return VKAccessToken(
                UserId(userId),
                token,
                storage.get(KEY_SECRET),
                storage.get(KEY_EXPIRES_IN)?.toIntOrNull() ?: 0,
                storage.get(KEY_CREATED)?.toLongOrNull() ?: 0L
            )
        }
    }
}
