package com.vk.auth.oauth

import android.app.Activity

/**
 * The sign-in services offered, and the activity that gets the services' redirect back.
 */
class OAuthConfig(
    val redirectActivity: Class<out Activity>,
    val oauthServices: Collection<VkOAuthService>
)
