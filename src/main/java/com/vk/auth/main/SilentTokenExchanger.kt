package com.vk.auth.main

import com.vk.silentauth.SilentAuthInfo

/**
 * Exchanges the silent token that the external app hands over for the client's own access token.
 */
interface SilentTokenExchanger {
    fun exchangeSilentToken(user: SilentAuthInfo, modifiedUser: VkFastLoginModifiedUser?, source: SilentAuthSource): Result

    sealed class Result {
        class Error(val error: Throwable, val message: String?, val isRetryable: Boolean) : Result()
        class Success(val accessToken: String, val userId: Long) : Result()
    }
}
