package com.vk.api.generated.ecosystem.dto

/**
 * A verification method that the server offers a session: its [name] (as VerificationMethodTypes'
 * value, e.g. "sms"), the [codeLength] of its code (0: no code), the masked phone or e-mail it goes
 * to ([info]), and the seconds ([timeout]) until it may be asked for again (0: now).
 */
class EcosystemVerificationMethodDto(
    val name: String,
    val codeLength: Int,
    val info: String?,
    val timeout: Int
)
