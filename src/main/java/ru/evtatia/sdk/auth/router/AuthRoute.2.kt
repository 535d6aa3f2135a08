package ru.evtatia.sdk.auth.router

import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

sealed interface AuthRoute {

    /**
     * Only OauthFailure fixes this, always false; the other routes default to true and take a
     * per-instance value.
     */
    val isAddedToBackStack: Boolean

    @Serializable
    data object OauthFailure : AuthRoute {

        override val isAddedToBackStack: Boolean = false

    }

    @Serializable
    data class LoginEnter(
        val processId: String,
        val processType: ProcessType,
        val expireAt: WrappedOffsetDateTime,
        val passwordRecoverySuccess: Boolean = false,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    @Serializable
    data class Nickname(
        val nickname: String? = null,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

}
