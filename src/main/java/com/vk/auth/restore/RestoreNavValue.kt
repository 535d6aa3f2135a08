package com.vk.auth.restore

/**
 * The screen that a restore was started from.
 */
enum class RestoreNavValue {
    LOGIN_PASSWORD_SCREEN,
    AUTH_SCREEN,
    // The sign-up's screen of a found profile
    REG_SCREEN,
    // The ask-password screen's restores: an e-mail login, an extended partial or silent token
    REG_EDU_SCREEN,
    AUTH_SERVICE_EXTENDED_ACCESS_TOKEN_SCREEN,
    AUTH_SERVICE_EXTENDED_SILENT_TOKEN_SCREEN
}
