package com.vk.superapp.api.dto.account

import com.vk.dto.common.id.UserId

/**
 * The signed-in user's profile as the account API gives it.
 */
data class AccountProfile(
    val userId: UserId,
    val firstName: String,
    val lastName: String,
    val phone: String?,
    val photo: String?
)
