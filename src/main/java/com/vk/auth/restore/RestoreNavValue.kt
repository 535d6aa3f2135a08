package com.vk.auth.restore

/**
 * The screen that a restore was started from.
 */
enum class RestoreNavValue {
    LOGIN_PASSWORD_SCREEN,
    AUTH_SCREEN,
    // vkauth2: the sign-up's screen of a found profile
    REG_SCREEN
}
