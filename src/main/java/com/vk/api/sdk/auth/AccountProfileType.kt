package com.vk.api.sdk.auth

/** The kind of profile a signed-in account has. */
enum class AccountProfileType {
    NORMAL
}
