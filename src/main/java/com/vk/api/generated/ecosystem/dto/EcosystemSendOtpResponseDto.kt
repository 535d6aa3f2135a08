package com.vk.api.generated.ecosystem.dto

/**
 * The server's answer to a code request: the session [sid] whose check takes the code, the [method]
 * it went by (a VerificationMethodTypes value), the [codeLength], the masked phone or e-mail it went
 * to ([info]), and the seconds ([timeout]) until it may be asked for again.
 */
class EcosystemSendOtpResponseDto(
    val sid: String,
    val method: String,
    val codeLength: Int,
    val info: String?,
    val timeout: Int
)
