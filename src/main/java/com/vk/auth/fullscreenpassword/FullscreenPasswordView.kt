package com.vk.auth.fullscreenpassword

import com.vk.auth.base.AuthView

/**
 * The password screen of a known login, as its presenter sees it.
 */
interface FullscreenPasswordView : AuthView {
    fun showLogin(login: String, isPhone: Boolean)

    fun hideLogin()

    fun showConfirmAnotherWay()

    fun setPassword(password: String)

    fun clearPassword()

    fun hideError()

    /** The submit follows whether a password was typed. */
    fun setPasswordEmpty(isEmpty: Boolean)
}
