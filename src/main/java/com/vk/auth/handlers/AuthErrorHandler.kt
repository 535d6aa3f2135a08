package com.vk.auth.handlers

import androidx.fragment.app.FragmentActivity
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthLib
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.superapp.api.exceptions.AuthException
import io.reactivex.rxjava3.core.Observable

/**
 * Handles the sign-in errors that take the user's part, over [activity]; a sign-in that ends well
 * goes to [onSuccess].
 */
class AuthErrorHandler(
    private val activity: FragmentActivity,
    private val onSuccess: (AuthResult) -> Unit
) {
    /**
     * Whether [error] was handled: a deactivated account goes to the host's listeners to restore it
     * and the sign-in ends as the user's denial. Other errors are left to the caller; [retry] is for
     * a handling that signs in again.
     */
    fun handleAuthError(
        error: Throwable,
        authMetaInfo: VkAuthMetaInfo,
        onUserDenied: () -> Unit,
        retry: (Observable<AuthResult>) -> Unit
    ): Boolean = when (error) {
        is AuthException.DeactivatedUserException -> {
            AuthLib.notifyCallbacks { it.onRestoreDeactivatedUserError() }
            onUserDenied()
            true
        }
        else -> false
    }
}
