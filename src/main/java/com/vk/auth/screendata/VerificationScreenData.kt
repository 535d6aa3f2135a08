package com.vk.auth.screendata

/**
 * What a code-check screen confirms in session [sid]: a phone or an e-mail; [canSkip] lets the user
 * choose another way, and [isAuth] says the check signs the user in.
 */
sealed class VerificationScreenData(val sid: String, val canSkip: Boolean, val isAuth: Boolean) {

    class Phone(
        val phone: String,
        val formattedPhone: String,
        sid: String,
        canSkip: Boolean,
        isAuth: Boolean
    ) : VerificationScreenData(sid, canSkip, isAuth)

    class Email(
        sid: String,
        canSkip: Boolean,
        val email: String,
        val maskedEmail: String,
        isAuth: Boolean
    ) : VerificationScreenData(sid, canSkip, isAuth)
}
