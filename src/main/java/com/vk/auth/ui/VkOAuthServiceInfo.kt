package com.vk.auth.ui

import androidx.annotation.StringRes
import com.vk.auth.common.R
import com.vk.auth.oauth.VkOAuthService

/**
 * A service that a sign-in screen offers as a button: the services the user signs in with; the VK
 * account itself (FAKE_VK) has no button of its own.
 */
enum class VkOAuthServiceInfo(val oAuthService: VkOAuthService, @StringRes val label: Int) {
    VK(VkOAuthService.VK, R.string.vk_auth_oauth_service_vk),
    ESIA(VkOAuthService.ESIA, R.string.vk_auth_oauth_service_esia);

    companion object {
        fun fromService(service: VkOAuthService): VkOAuthServiceInfo? = entries.firstOrNull { it.oAuthService == service }
    }
}
