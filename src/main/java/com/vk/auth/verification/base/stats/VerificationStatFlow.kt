package com.vk.auth.verification.base.stats

/** The flow that a verification belongs to, by its stat value. */
enum class VerificationStatFlow(val value: String) {
    AUTH("auth"), REGISTRATION("registration")
}
