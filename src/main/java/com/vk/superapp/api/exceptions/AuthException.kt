package com.vk.superapp.api.exceptions

import com.vk.superapp.api.dto.auth.VkAuthCredentials

/**
 * A sign-in that the server refused for a reason a screen handles itself.
 */
sealed class AuthException(message: String?) : Exception(message) {

    /** The account is deactivated: [deactivationData] says why, [credentials] are those it was tried with. */
    class DeactivatedUserException(
        private val deactivationData: String?,
        val credentials: VkAuthCredentials?
    ) : AuthException(deactivationData) {
        fun deactivationData(): String? = deactivationData
    }

    // The refusals that the auth observers route
    /** A sign-in through another service failed for a reason that service gave. */
    class OAuthSpecificException(message: String?) : AuthException(message)

    /** The account must be made with an e-mail of one of [domains] first (in session [sid]). */
    class EmailSignUpRequiredException(
        val sid: String,
        val domains: List<String>,
        val domain: String?,
        val username: String?
    ) : AuthException("E-mail sign-up required")

    /** The phone [phone] of the account must be confirmed in session [sid] before the sign-in ends. */
    class PhoneValidationRequiredException(
        val sid: String,
        val phone: String,
        val login: String,
        val canSkip: Boolean,
        val isConfirmation: Boolean,
        val description: String? = null,
        val skipBehaviour: String? = null
    ) : AuthException("Phone validation required")

    // The refusals of a sign-in by silent token.
    /**
     * The client could not exchange the silent token ([cause] says why): [code] is the server's error code
     * (0 for none); [shouldComplete] ends the silent sign-in rather than letting the user try again.
     */
    class ExchangeSilentTokenException(cause: Throwable, message: String?, val code: Int, val shouldComplete: Boolean) :
        AuthException(message) {
        init {
            initCause(cause)
        }
    }

    /** The sign-in gave a token that only the user's password extends. */
    class PartialTokenException : AuthException(null)

    /** The user must confirm the sign-in with the password. */
    class PasswordValidationRequiredException : AuthException(null)

    // A sign-in by login and password that must pass the server's validation first
    /** The sign-in with [authState] asks for the check that [validationAnswer] names. */
    class NeedValidationException(
        val validationAnswer: com.vk.superapp.core.api.models.ValidationAnswer,
        val authState: com.vk.superapp.api.states.VkAuthState
    ) : AuthException("Validation required")

    /** The account is banned. */
    class BannedUserException(message: String?) : AuthException(message)
}
