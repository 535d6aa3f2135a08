package com.vk.auth.verification.otp.method_selector.data.models.check.otp

/** A code check: the session [sid], the typed [code] and the method it came by ([methodType], a VerificationMethodTypes value). */
data class CheckOtpParams(
    val sid: String,
    val code: String,
    val methodType: String
)
