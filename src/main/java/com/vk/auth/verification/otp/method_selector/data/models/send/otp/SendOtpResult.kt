package com.vk.auth.verification.otp.method_selector.data.models.send.otp

import com.vk.api.generated.ecosystem.dto.EcosystemSendOtpResponseDto
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes

/**
 * A sent code: the session [sid] whose check takes it, the method [type] it went by (null: one the
 * selector doesn't know), its [codeLength], the masked phone or e-mail ([info]) it went to, and the
 * seconds ([timeoutSeconds]) until it may be asked for again.
 */
data class SendOtpResult(
    val sid: String,
    val type: VerificationMethodTypes?,
    val codeLength: Int,
    val info: String?,
    val timeoutSeconds: Int
)

fun EcosystemSendOtpResponseDto.toDomainModel(): SendOtpResult = SendOtpResult(
    sid = sid,
    type = VerificationMethodTypes.values().firstOrNull { it.value == method },
    codeLength = codeLength,
    info = info,
    timeoutSeconds = timeout
)
