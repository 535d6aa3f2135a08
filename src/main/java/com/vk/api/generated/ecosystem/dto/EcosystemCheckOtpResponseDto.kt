package com.vk.api.generated.ecosystem.dto

/** The server's answer to a right code: the session [sid] that the user signs in by (a wrong code is an API error). */
class EcosystemCheckOtpResponseDto(
    val sid: String
)
