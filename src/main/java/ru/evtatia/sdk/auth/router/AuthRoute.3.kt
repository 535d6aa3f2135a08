package ru.evtatia.sdk.auth.router

import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.model.Account

sealed interface AuthRoute {
    /**
     * Every route defaults this to true, so leaving a route off the back stack must be requested
     * explicitly.
     */
    val isAddedToBackStack: Boolean

    /**
     * kotlinx.serialization needs a serializer for every property here, including the date and the
     * nullable account.
     */
    @Serializable
    data class PasswordEnter(
        val processId: String,
        val processType: ProcessType,
        val expireAt: WrappedOffsetDateTime,
        val account: Account?,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    @Serializable
    data class PasswordFinish(
        val processType: ProcessType,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute
}
