package com.vk.auth.restore

/**
 * The screen that a restore was started from.
 */
enum class RestoreNavValue {
    LOGIN_PASSWORD_SCREEN,
    AUTH_SCREEN
}
