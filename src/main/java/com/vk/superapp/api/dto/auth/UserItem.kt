package com.vk.superapp.api.dto.auth

import com.vk.api.sdk.auth.AccountProfileType
import com.vk.dto.common.id.UserId

/** A user signed in on this device, as the sign-in screens' user list shows them. */
class UserItem(
    val userId: UserId,
    val exchangeToken: String,
    val secret: String?,
    val firstName: String,
    val lastName: String,
    val photo50: String?,
    val photo200: String?,
    val phone: String?,
    val profileType: AccountProfileType?
)
