package com.vk.auth.init.loginpass

import com.vk.auth.base.AuthView
import com.vk.auth.oauth.VkOAuthService

/**
 * The login and password screen as its presenter drives it.
 */
interface EnterLoginPasswordView : AuthView {
    /** Asks whether to sign in with saved credentials: [onConfirmAction] or [onDenyOrCancelAction]. */
    fun showConfirmDialog(onConfirmAction: () -> Unit, onDenyOrCancelAction: () -> Unit)

    fun setLoginAndPassword(login: String, password: String?)

    fun hideKeyboard()

    fun showIncorrectLoginView()

    fun setOAuthServices(services: List<VkOAuthService>)

    fun setOAuthContainerVisible(visible: Boolean)

    fun setInputsBusy(isbusy: Boolean)

    fun setLoginButtonBusy(busy: Boolean)

    /** Puts the user on the password field. */
    fun showPasswordForm()

    /** Whether the login or the password is still empty, so no sign-in can start. */
    fun setFieldsEmpty(isFieldsEmpty: Boolean)

    /** The logins that signed in on this device before, offered as the login is typed. */
    fun setSavedLogins(logins: List<String>)

    fun setProgress(inProgress: Boolean)

    fun clearPassword()
}
