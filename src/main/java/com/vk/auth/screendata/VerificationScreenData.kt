package com.vk.auth.screendata

/**
 * What a code-check screen confirms in session [sid]: a phone or an e-mail; [canSkip] lets the user
 * choose another way, and [isAuth] says the check signs the user in.
 */
sealed class VerificationScreenData(var sid: String, val canSkip: Boolean, val isAuth: Boolean) {
    // The phone checked (none for an e-mail), and the server's answer to the code request
    open val phone: String? get() = null
    var validatePhoneResult: com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult? = null
    // The page that the server may give a libverify check of this phone (none unless it gave one)
    var link: String? = null

    class Phone(
        override val phone: String,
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
