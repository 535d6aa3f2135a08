package com.vk.auth.commonerror.delegate

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.commonerror.uierrors.CommonUiError

/**
 * How a screen shows the errors that it leaves unhandled, in place of the handler's default, and
 * what it does on the server's sign-in errors that it handles itself: no such user
 * ([handleServiceError]), no way to restore ([handleRestoreError]), passkey blocked
 * ([handleRestorePasskeyBlockedError]) and a phone that can't be checked ([handleValidatePhoneError]).
 */
class CommonErrorDelegate(
    val showError: ((CommonUiError.UiError) -> Unit)? = null,
    val handleServiceError: (() -> Unit)? = null,
    val handleRestoreError: (() -> Unit)? = null,
    val handleRestorePasskeyBlockedError: (() -> Unit)? = null,
    val handleValidatePhoneError: ((PhoneError) -> Unit)? = null,
    // The screen's own answer to too many requests (flood control); this server's errors ask for no other retry
    val onRetryClick: ((com.vk.auth.commonerror.uierrors.UiErrors.UiError) -> Unit)? = null,
    val onRetryFloodControlClick: ((com.vk.auth.commonerror.uierrors.UiErrors.UiError) -> Unit)? = null,
    val onRetryReloadMetaInfoClick: ((com.vk.auth.commonerror.uierrors.UiErrors.UiError) -> Unit)? = null,
    // The validate-phone delegate's display of an error it leaves unhandled: the server's as a dialog, another inline
    val onCommonErrorShown: ((Throwable) -> Unit)? = null,
    val onErrorMessageShown: ((Throwable) -> Unit)? = null
) {
    /** The server's refusal to check a phone, with its [text] for the user. */
    class PhoneError(val code: Int, val text: String)

    /** The screen's own handling of [error], if it has one for the server's error code. */
    fun handlerFor(error: Throwable): (() -> Unit)? {
        val apiError = error as? VKApiExecutionException ?: return null
        return when (apiError.code) {
            ERROR_USER_NOT_FOUND -> handleServiceError
            ERROR_RESTORE -> handleRestoreError
            ERROR_PASSKEY_BLOCKED -> handleRestorePasskeyBlockedError
            ERROR_PHONE_VALIDATION -> handleValidatePhoneError?.let { handle ->
                { handle(PhoneError(apiError.code, apiError.message.orEmpty())) }
            }
            ERROR_FLOOD_CONTROL -> onRetryFloodControlClick?.let { retry ->
                { retry(com.vk.auth.commonerror.uierrors.UiErrors.UiError(apiError.message.orEmpty())) }
            }
            else -> null
        }
    }

    companion object {
        /** The server's error codes for the sign-in errors above. */
        const val ERROR_USER_NOT_FOUND = 1110
        const val ERROR_RESTORE = 1112
        const val ERROR_PASSKEY_BLOCKED = 1115
        const val ERROR_PHONE_VALIDATION = 1004
        const val ERROR_FLOOD_CONTROL = 9
    }

    // How an error left unhandled is shown: [showError], else the validate-phone delegate's way.
    fun shownBy(error: Throwable): ((Throwable) -> Unit)? =
        showError?.let { show -> { show(CommonUiError.UiError(it)) } }
            ?: if (error is VKApiExecutionException) onCommonErrorShown else onErrorMessageShown
}
