package com.vk.auth.init.login

import com.vk.auth.oauth.VkOAuthService

/**
 * What the login screen asks of its presenter.
 */
interface EnterLoginContract {
    fun isAnonymousLoginEnabled(): Boolean

    fun setLogin(value: String)

    fun onContinue()

    fun onWithoutPassword()

    fun onRestoreClick()

    fun onHelpRequested()

    fun onOAuthServiceSelected(service: VkOAuthService)
}
