package com.vk.superapp.core.api.models

import com.vk.auth.api.models.AuthResult
import com.vk.dto.common.id.UserId

/**
 * The sign-in server's answer to a sign-in request: the user's token, or the server's [error] code
 * with its description.
 */
class AuthAnswer(
    val accessToken: String = "",
    val secret: String = "",
    val userId: UserId = UserId(0),
    val expiresInSec: Int = 0,
    val error: String? = null,
    val errorDescription: String? = null,
    // The second factor that the server asks for, the session it opened, and a block's reason
    override val validationType: ValidationType? = null,
    override val validationSid: String = "",
    override val phoneMask: String = "",
    override val codeLength: Int = 0,
    override val deviceName: String? = null,
    override val validationUrl: String = "",
    override val isSignUp: Boolean = false,
    override val validationExtras: Map<String, String> = emptyMap(),
    val sid: String = "",
    val login: String = "",
    val banInfo: BanInfo? = null,
    val user: com.vk.auth.main.AuthUserSource.AuthUserInfo? = null
) : ValidationAnswer {
    // The server's error by the names that the auth observers read
    val errorCode: String? get() = error
    val errorMessage: String get() = errorDescription.orEmpty()

    val isSuccess: Boolean get() = error == null && accessToken.isNotEmpty()

    /** The sign-in's result, made with [credentials] where the user typed them. */
    fun toAuthResult(credentials: com.vk.superapp.api.dto.auth.VkAuthCredentials? = null): AuthResult =
        AuthResult(accessToken, secret, userId, expiresInSec, credentials = credentials)

    /** The server's refusal as an error; its message is the server's description. */
    class Error(val answer: AuthAnswer) : Exception(answer.errorDescription ?: answer.error)

    companion object {
        const val ERROR_INVALID_CLIENT = "invalid_client"
        const val ERROR_NEED_VALIDATION = "need_validation"
        const val ERROR_CANCEL_BY_OWNER = "cancel_by_owner"
    }
}
