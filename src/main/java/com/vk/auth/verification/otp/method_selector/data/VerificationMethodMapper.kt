package com.vk.auth.verification.otp.method_selector.data

/** Maps the server's name of a verification method onto its state; an unknown name gives null. */
object VerificationMethodMapper {
    fun toState(method: String): VerificationMethodState? =
        VerificationMethodTypes.values().firstOrNull { it.value.equals(method, ignoreCase = true) }
            ?: AdditionalVerificationMethods.values().firstOrNull { it.value.equals(method, ignoreCase = true) }
}
