package com.vk.auth.init.login

import com.vk.auth.base.AuthView
import com.vk.auth.oauth.VkOAuthService

/**
 * The login screen (phone or e-mail) as its presenter sees it.
 */
interface EnterLoginView : AuthView {
    fun setOAuthServices(services: List<VkOAuthService>)

    /** The continue button follows the login typed so far. */
    fun updateLoginState()

    fun setLogin(login: String)

    fun focusLoginInput()

    fun showEmptyLoginError()

    fun showUserNotFoundError()

    fun showRestoreError()

    /** Asks whether the saved credentials may be used: [onUse] or [onDecline]. */
    fun showCredentialsPrompt(onUse: () -> Unit, onDecline: () -> Unit)

    fun showAlertDialog(
        title: String,
        message: String,
        negativeText: String,
        onNegative: () -> Unit,
        positiveText: String,
        onPositive: () -> Unit,
        cancelable: Boolean
    )
}
