package com.vk.auth.api.models

import com.vk.dto.common.id.UserId

/**
 * A finished sign-in: the user's access token, its secret and lifetime, and the token that renews it.
 */
class AuthResult(
    val accessToken: String,
    val secret: String,
    val userId: UserId,
    val expiresInSec: Int = 0,
    val refreshToken: String? = null
)
