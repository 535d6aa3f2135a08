package com.vk.auth.oauth

/**
 * How binding another sign-in service to the account ended.
 */
sealed class VkOAuthConnectionResult {
    class Success(val service: VkOAuthService) : VkOAuthConnectionResult()

    class Error(val service: VkOAuthService, val message: String?) : VkOAuthConnectionResult()
}
