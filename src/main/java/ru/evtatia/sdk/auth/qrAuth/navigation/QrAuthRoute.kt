/*
 * Serializable type-safe destinations of the QR auth flow: the info step for a process id,
 * success, and failure with an optional Failure.
 */
package ru.evtatia.sdk.auth.qrAuth.navigation

import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.model.Failure

@Serializable
sealed interface QrAuthRoute {

    @Serializable
    data class AuthFailure(val failure: Failure? = null) : QrAuthRoute

    @Serializable
    data class AuthInfo(val processId: String) : QrAuthRoute

    @Serializable
    data object AuthSuccess : QrAuthRoute
}
