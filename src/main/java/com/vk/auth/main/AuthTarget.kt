package com.vk.auth.main

import com.vk.api.sdk.auth.AccountProfileType

/** The account that a sign-in targets: its profile type, and whether it is one listed on the device. */
data class AuthTarget(
    val accountProfileType: AccountProfileType? = null,
    val isExchangeLogin: Boolean = false
)
