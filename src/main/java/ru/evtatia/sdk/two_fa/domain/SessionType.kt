package ru.evtatia.sdk.two_fa.domain

import kotlinx.serialization.Serializable

/** How a 2FA session delivers its code; UNKNOWN_ENUM stands for a kind this SDK does not know. */
@Serializable
enum class SessionType { SMS, EMAIL, PHONE_CALL, UNKNOWN_ENUM }
