package ru.evtatia.sdk.auth.router

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.account.model.UserAccount

/**
 * Every field has a default, so decoding accepts missing keys, and processTypeCode then becomes
 * -1.
 */
@Serializable
@SerialName("ru.evtatia.sdk.auth.router.AuthRoute.PassportProfile")
internal data class PassportProfile(
    val account: UserAccount? = null,
    val processTypeCode: Int = -1,
    val successMessage: String? = null,
    override val isAddedToBackStack: Boolean = true,
): AuthRoute
