package ru.evtatia.sdk.auth.router

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.model.Account

/**
 * The fixed serial name is the polymorphic type tag, so renaming or moving this class keeps
 * earlier encoded routes decodable.
 */
@Serializable
@SerialName("ru.evtatia.sdk.auth.router.AuthRoute.SelectAccount")
data class SelectAccount(
    val processId: String,
    val processType: ProcessType,
    val accounts: List<Account>,
    val expireAt: WrappedOffsetDateTime? = null,
    val prefilledEmail: String? = null,
    override val isAddedToBackStack: Boolean = true,
) : AuthRoute
