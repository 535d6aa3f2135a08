package com.vk.accountmanager.data

import com.vk.dto.common.id.UserId

/**
 * A signed-in user's account: the access token and its secret.
 */
data class AccountData(
    val userId: UserId,
    val token: String,
    val secret: String
)
