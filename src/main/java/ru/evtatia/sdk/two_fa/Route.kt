/*
 * A closed, serializable set of route values; only ConfirmationHelp and PhoneCall carry data, each
 * holding a SessionType.
 */
package ru.evtatia.sdk.two_fa

import kotlinx.serialization.Serializable
import ru.evtatia.sdk.two_fa.domain.SessionType

/**
 * Sealed, so a when over Route can be exhaustive without an else branch.
 */
@Serializable
sealed interface Route {
    @Serializable
    data object EntryPoint : Route

    @Serializable
    data object SmsConfirm : Route

    @Serializable
    data class ConfirmationHelp(val sessionType: SessionType) : Route

    @Serializable
    data class PhoneCall(val nextSessionType: SessionType) : Route

    @Serializable
    data object EmailConfirm : Route
}
