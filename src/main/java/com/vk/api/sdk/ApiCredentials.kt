package com.vk.api.sdk

import com.vk.dto.common.id.UserId

/**
 * The credentials API calls are signed with: a user's access token and its secret, with their lifetime.
 */
data class ApiCredentials(
    val accessToken: String,
    val secret: String?,
    val expiresInSec: Int,
    val createdMs: Long,
    val userId: UserId
)
