package com.vk.auth.oauth

import android.os.Bundle

/**
 * Starts the sign-in through another service; its result comes back to [callbackUrl].
 */
fun interface OAuthServiceLauncher {
    fun launch(service: VkOAuthService, callbackUrl: String?, args: Bundle?)
}
