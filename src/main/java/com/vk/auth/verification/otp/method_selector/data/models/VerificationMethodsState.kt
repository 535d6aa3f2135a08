package com.vk.auth.verification.otp.method_selector.data.models

import com.vk.api.generated.ecosystem.dto.EcosystemGetVerificationMethodsResponseDto
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes

/** The methods that the session [sid] may be verified by, in the server's order. */
data class VerificationMethodsState(
    val sid: String,
    val methods: List<VerificationMethod>
)

/**
 * A method: its [type], the [codeLength] of its code (0: no code), the masked phone or e-mail it goes
 * to ([info]), and the seconds ([timeoutSeconds]) until it may be asked for again (0: now).
 */
data class VerificationMethod(
    val type: VerificationMethodTypes,
    val codeLength: Int,
    val info: String?,
    val timeoutSeconds: Int
)

/** The server's methods; a name that no VerificationMethodTypes has is left out. */
fun EcosystemGetVerificationMethodsResponseDto.toVerificationMethodsState(): VerificationMethodsState =
    VerificationMethodsState(
        sid = sid,
        methods = methods.mapNotNull { dto ->
            VerificationMethodTypes.values().firstOrNull { it.value == dto.name }
                ?.let { VerificationMethod(it, dto.codeLength, dto.info, dto.timeout) }
        }
    )
