package ru.evtatia.sdk.auth.router

import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.ProcessError

/**
 * Sealed, so every route is declared here and a when over AuthRoute must handle each one.
 */
internal sealed interface AuthRoute {
    val isAddedToBackStack: Boolean

    @Serializable
    data class AcceptTerms(
        val processId: String,
        val processType: ProcessType,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    /**
     * Serializable, so ProcessError must be serializable too, or this class fails to compile.
     */
    @Serializable
    data class AuthFinishingFailure(
        val processError: ProcessError,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute
}
