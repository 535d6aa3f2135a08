/*
 * Declares the events that AuthLib sends to its registered listeners through notifyCallbacks. A
 * listener overrides only the events it cares about. The events cover sign-in, cancellation,
 * logout, phone validation, sign-up, external services and restore errors.
 */
package com.vk.auth.main

import com.vk.auth.api.models.AuthResult
import com.vk.auth.migration.VkMigrationResult
import com.vk.auth.oauth.VkOAuthConnectionResult
import com.vk.auth.oauth.VkOAuthService
import com.vk.auth.oauth.model.AdditionalOAuthModel
import com.vk.auth.validation.VkPhoneValidationCompleteResult
import com.vk.auth.validation.VkPhoneValidationErrorReason
import com.vk.superapp.bridges.LogoutReason

/**
 * What the sign-in library tells its listeners; each method does nothing unless overridden.
 */
interface AuthCallback {
    /**
     * AuthLib.handleAuthResult sends this only after afterSuccessAuth has completed. When storing
     * the session fails, no listener gets it.
     */
    fun onAuth(authResult: AuthResult) {}

    fun onCancel() {}

    fun onMigrationResult(migrationResult: VkMigrationResult) {}

    fun onLogout(logoutReason: LogoutReason) {}

    fun onAccountsRemoved() {}

    fun onPhoneValidationCompleted(result: VkPhoneValidationCompleteResult) {}

    fun onPhoneValidationError(reason: VkPhoneValidationErrorReason) {}

    fun onValidatePhoneError() {}

    fun onEmailSignUpError() {}

    fun onAdditionalSignUpError() {}

    fun onSignUp(userId: Long, signUpData: SignUpData) {}

    fun onExternalServiceAuth(service: VkOAuthService) {}

    fun onOAuthConnectResult(result: VkOAuthConnectionResult) {}

    fun onAdditionalOAuthAuth(result: AdditionalOAuthModel) {}

    fun onCancelEnterPassword() {}

    fun onRestoreDeactivatedUserError() {}

    fun onRestoreBannedUserError() {}

    fun onAccessFlowCancel() {}

    fun onTertiaryButtonClick() {}

    fun onAnotherWayToLogin() {}

    fun onAccessApproved(access: String) {}
}
