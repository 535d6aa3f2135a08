package com.vk.api.sdk

/**
 * Told when the API answers that the signed-in user's access token has expired.
 */
interface TokenExpiredHandler {
    fun onTokenExpired()
}
