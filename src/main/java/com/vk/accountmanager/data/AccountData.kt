package com.vk.accountmanager.data

import com.vk.dto.common.id.UserId

/**
 * A signed-in user's account: the phone, the access token with its secret and lifetime, the token that renews
 * it, when it was made, its flags and the exchange token that signs the user in again.
 */
data class AccountData(
    val userId: UserId,
    val phone: String,
    val token: String,
    val secret: String,
    val expiresInSec: Int,
    val refreshToken: String?,
    val createdMs: Long,
    val flags: Int,
    val exchangeToken: String?
) {
    /** An account known only by its token and secret. */
    constructor(userId: UserId, token: String, secret: String) : this(userId, "", token, secret, 0, null, 0L, 0, null)
}
