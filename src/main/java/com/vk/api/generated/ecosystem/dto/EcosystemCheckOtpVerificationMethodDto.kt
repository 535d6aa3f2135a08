package com.vk.api.generated.ecosystem.dto

/** The method whose code authCheckOtp checks, by its server name [value]. */
enum class EcosystemCheckOtpVerificationMethodDto(val value: String) {
    SMS("sms"), CALLRESET("callreset"), EMAIL("email"), CODEGEN("codegen"), PUSH("push"), RESERVE_CODE("reserve_code")
}
