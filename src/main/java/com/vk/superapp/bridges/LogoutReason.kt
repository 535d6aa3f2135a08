package com.vk.superapp.bridges

/**
 * Why the user was signed out.
 */
enum class LogoutReason {
    DROP_ACCOUNT_TAP,
    PHONE_VALIDATION_DECLINED
}
