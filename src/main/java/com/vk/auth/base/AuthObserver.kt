package com.vk.auth.base

import com.vk.auth.api.models.AuthResult
import com.vk.auth.signup.VkAdditionalSignUpData
import com.vk.superapp.api.dto.auth.VkAuthCredentials
import com.vk.superapp.api.exceptions.AuthException
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.core.api.models.AuthAnswer
import com.vk.superapp.core.api.models.BanInfo
import com.vk.superapp.core.errors.CommonError

/**
 * What a sign-in request ends in, one callback per outcome; each does nothing unless overridden.
 */
abstract class AuthObserver {
    open fun onAccessToken(accessToken: String, credentials: VkAuthCredentials?) {}
    open fun onAuthFailed(authAnswer: AuthAnswer) {}
    open fun onOAuthError(error: AuthException.OAuthSpecificException) {}
    open fun onEmailSignUpRequired(exception: AuthException.EmailSignUpRequiredException) {}
    open fun onPhoneValidationRequired(exception: AuthException.PhoneValidationRequiredException) {}
    open fun onAuthSuccess(authResult: AuthResult) {}
    open fun onNeedValidation(answer: AuthAnswer, authState: VkAuthState) {}
    open fun onCommonErrorWithMessage(message: String?, error: CommonError) {}
    open fun onNetworkError(e: Throwable, error: CommonError) {}
    open fun onAuthErrorMessage(answer: AuthAnswer, error: CommonError) {}
    open fun onUnknownAuthError(authAnswer: AuthAnswer, error: CommonError) {}
    open fun onAuthStateError(authState: VkAuthState, answer: AuthAnswer, error: CommonError) {}
    open fun onAuthError(authState: VkAuthState, answer: AuthAnswer, error: CommonError) {}
    open fun onCancelByOwner(authAnswer: AuthAnswer) {}
    open fun onBanned(banInfo: BanInfo) {}
    open fun onAdditionalSignUp(info: VkAdditionalSignUpData) {}

    /**
     * The server's refusal of a sign-in with [authState]: a second factor to check goes to
     * onNeedValidation, an account its owner cancelled to onCancelByOwner, a ban to onBanned,
     * anything else to onAuthError. A routed refusal is handled there, so no error message shows.
     */
    fun onAuthAnswer(authState: VkAuthState, answer: AuthAnswer, error: CommonError) {
        val banInfo = answer.banInfo
        when {
            answer.errorCode == AuthAnswer.ERROR_NEED_VALIDATION -> error.handle { onNeedValidation(answer, authState) }
            answer.errorCode == AuthAnswer.ERROR_CANCEL_BY_OWNER -> error.handle { onCancelByOwner(answer) }
            banInfo != null -> error.handle { onBanned(banInfo) }
            else -> onAuthError(authState, answer, error)
        }
    }
}
