package ru.evtatia.sdk.auth.router

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.model.ApplicationInfo

/**
 * The serial name is the type tag in encoded routes; changing it breaks decoding of data written
 * earlier.
 */
@Serializable
@SerialName("ru.evtatia.sdk.auth.router.AuthRoute.AuthFinishingSuccess")
data class AuthFinishingSuccess(
    val processId: String,
    val processType: ProcessType,
    val accessToken: String = "",
    val bindSocialAccountResult: BindSocialAccountResult? = null,
    val applicationInfo: ApplicationInfo? = null,
    override val isAddedToBackStack: Boolean = true,
) : AuthRoute
