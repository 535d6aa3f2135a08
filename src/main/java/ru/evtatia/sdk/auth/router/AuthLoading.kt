package ru.evtatia.sdk.auth.router

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields missing from encoded input decode to their default values.
 */
@Serializable
@SerialName("ru.evtatia.sdk.auth.router.AuthRoute.AuthLoading")
data class AuthLoading(
    val isForcedRegistration: Boolean = false,
    override val isAddedToBackStack: Boolean = true,
) : AuthRoute
