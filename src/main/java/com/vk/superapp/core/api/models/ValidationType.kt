package com.vk.superapp.core.api.models

/**
 * How the server checks the second factor of a sign-in, by the [value] that its answer names.
 */
enum class ValidationType(val value: String) {
    APP("2fa_app"),
    EMAIL("2fa_email"),
    PUSH("2fa_push"),
    SMS("2fa_sms"),
    CALL_RESET("2fa_callreset"),
    PHONE("phone"),
    LIBVERIFY("2fa_libverify"),
    URL("url"),
    PHONE_OAUTH_CONFIRMATION("phone_oauth_confirmation"),
    PHONE_OAUTH("phone_oauth");

    companion object {
        fun fromValue(value: String?): ValidationType? = entries.firstOrNull { it.value == value }
    }
}
