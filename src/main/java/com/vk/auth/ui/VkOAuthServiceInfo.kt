package com.vk.auth.ui

import com.vk.auth.oauth.VkOAuthService

/**
 * A service that a sign-in screen offers as a button: the services the user signs in with; the VK
 * account itself (FAKE_VK) has no button of its own.
 */
enum class VkOAuthServiceInfo(val oAuthService: VkOAuthService) {
    VK(VkOAuthService.VK),
    ESIA(VkOAuthService.ESIA);

    companion object {
        fun fromService(service: VkOAuthService): VkOAuthServiceInfo? = entries.firstOrNull { it.oAuthService == service }
    }
}
