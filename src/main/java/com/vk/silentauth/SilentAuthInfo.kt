package com.vk.silentauth

import com.vk.dto.common.id.UserId

/**
 * A user that the external app can sign in without a password: its silent token and what the buttons show.
 */
data class SilentAuthInfo(
    val userId: UserId,
    val uuid: String,
    val token: String,
    val expireTime: Long,
    val firstName: String,
    val photo50: String?,
    val photo100: String?,
    val photo200: String?,
    val lastName: String,
    val phone: String?,
    val serviceInfo: String?
) {
    // The package of the app that handed the user over (null: not known)
    var providerPackage: String? = null

    // The stats parameters that the providing app hands over with the user (null: none)
    var statParams: String? = null

    // The largest photo the user has, for the buttons' avatar
    val photoUrl: String? get() = photo200 ?: photo100 ?: photo50
}
