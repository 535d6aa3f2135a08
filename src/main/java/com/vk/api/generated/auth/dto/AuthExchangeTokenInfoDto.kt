package com.vk.api.generated.auth.dto

import com.vk.dto.common.id.UserId

/** What the API tells of an exchange token: its user's profile and phone. */
class AuthExchangeTokenInfoDto(
    val user: User?,
    val phone: String?
) {
    class User(
        val userId: UserId,
        val firstName: String,
        val lastName: String,
        val photo50: String?,
        val photo200: String?
    )
}
