package com.vk.auth.main

/**
 * Where a sign-in without the password form started; sent with the exchange and the stats.
 */
enum class SilentAuthSource {
    ADDITIONAL_OAUTH, ADDITIONAL_REGISTRATION, AUTOLOGIN, BUTTON, BY_ECOSYSTEM_PUSH, BY_EMAIL, BY_LOGIN,
    BY_OAUTH, BY_PASSKEY, BY_PHONE, FAST_LOGIN, INTERNAL, REGISTRATION, SILENT_LOGIN
}
