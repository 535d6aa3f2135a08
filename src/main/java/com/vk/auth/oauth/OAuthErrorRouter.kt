package com.vk.auth.oauth

import com.vk.superapp.api.exceptions.AuthException

/**
 * Shows what went wrong in a sign-in through another service.
 */
fun interface OAuthErrorRouter {
    fun route(error: AuthException.OAuthSpecificException)
}
