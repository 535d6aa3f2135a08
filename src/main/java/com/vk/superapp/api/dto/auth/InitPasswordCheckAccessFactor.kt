package com.vk.superapp.api.dto.auth

/** The factor by which the server checks the user's access: a code sent in an SMS. */
enum class InitPasswordCheckAccessFactor {
    SMS_CODE
}
