package com.vk.api.generated.ecosystem.dto

/** The server's answer to getVerificationMethods: the session [sid] and the [methods] it may be verified by. */
class EcosystemGetVerificationMethodsResponseDto(
    val sid: String,
    val methods: List<EcosystemVerificationMethodDto>
)
