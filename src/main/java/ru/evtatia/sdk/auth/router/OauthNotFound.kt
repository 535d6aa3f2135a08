package ru.evtatia.sdk.auth.router

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.model.ProcessError

/**
 * The fixed serial name identifies this route when decoded, so keep it across class renames.
 */
@Serializable
@SerialName("ru.evtatia.sdk.auth.router.AuthRoute.OauthNotFound")
internal data class OauthNotFound(
    val processId: String,
    val processError: ProcessError,
    override val isAddedToBackStack: Boolean = true
): AuthRoute
