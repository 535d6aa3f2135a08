package com.vk.superapp.api.dto.auth

import com.vk.api.sdk.auth.AccountProfileType
import com.vk.dto.common.id.UserId

/**
 * A user signed in on this device, as the sign-in screens' user list shows them. [index] is the
 * user's place in the host's list (-1 when unknown); [lastAuthTime] when the user last signed in.
 */
class UserItem(
    val userId: UserId,
    val exchangeToken: String,
    val secret: String?,
    val firstName: String,
    val lastName: String,
    val photo50: String?,
    val photo200: String?,
    val phone: String?,
    val profileType: AccountProfileType?,
    val index: Int = -1,
    val lastAuthTime: Long = 0L
) {
    /** A user from the host's list of accounts: [userHash] is the exchange token, [userName] the full name. */
    constructor(
        userId: UserId,
        userName: String,
        userPhoto: String?,
        userPhone: String?,
        userUuid: String?,
        service: String?,
        publicName: String?,
        index: Int,
        accountType: AccountProfileType?,
        userHash: String
    ) : this(
        userId, userHash, null, userName.substringBefore(' '), userName.substringAfter(' ', ""),
        userPhoto, userPhoto, userPhone, accountType, index
    )
}
