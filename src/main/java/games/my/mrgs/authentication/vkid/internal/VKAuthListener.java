/*
 * Adapter over the VK auth AuthCallback that leaves only onAuth and onCancel for subclasses to
 * write. Every other callback, covering migration, logout, phone validation, sign-up errors, OAuth
 * connection, restore errors and access approval, has an empty body, so those events are ignored
 * unless a subclass overrides them.
 */
package games.my.mrgs.authentication.vkid.internal;

import com.vk.auth.api.models.AuthResult;
import com.vk.auth.main.SignUpData;
import com.vk.auth.main.AuthCallback;
import com.vk.auth.migration.VkMigrationResult;
import com.vk.auth.oauth.VkOAuthService;
import com.vk.auth.oauth.model.AdditionalOAuthModel;
import com.vk.auth.oauth.VkOAuthConnectionResult;
import com.vk.auth.validation.VkPhoneValidationCompleteResult;
import com.vk.auth.validation.VkPhoneValidationErrorReason;
import com.vk.superapp.bridges.LogoutReason;

public abstract class VKAuthListener implements AuthCallback {
    @Override
    public abstract void onAuth(AuthResult authResult);
    public void onMigrationResult(VkMigrationResult migrationResult) {}
    @Override
    public abstract void onCancel();
    @Override
    public void onLogout(LogoutReason logoutReason) {}
    @Override
    public void onPhoneValidationCompleted(VkPhoneValidationCompleteResult completeResult) {}
    @Override
    public void onPhoneValidationError(VkPhoneValidationErrorReason errorReason) {}
    @Override
    public void onValidatePhoneError() {}
    @Override
    public void onEmailSignUpError() {}
    @Override
    public void onAdditionalSignUpError() {}
    /**
     * Sign-up notifications, including the new id and its SignUpData, are dropped here.
     */
    @Override
    public void onSignUp(long id, SignUpData signUpData) {}
    @Override
    public void onExternalServiceAuth(VkOAuthService vkOAuthService) {}
    @Override
    public void onOAuthConnectResult(VkOAuthConnectionResult connectResult) {}
    @Override
    public void onAdditionalOAuthAuth(AdditionalOAuthModel additionalAuth) {}
    @Override
    public void onCancelEnterPassword() {}
    @Override
    public void onRestoreDeactivatedUserError() {}
    @Override
    public void onRestoreBannedUserError() {}
    @Override
    public void onAccessFlowCancel() {}
    @Override
    public void onTertiaryButtonClick() {}
    public void onAnotherWayToLogin() {}
    @Override
    public void onAccessApproved(String access) {}
}
