package com.vk.auth.fullscreenpassword

/**
 * What the password screen asks of its presenter.
 */
interface FullscreenPasswordPresenterContract<V : FullscreenPasswordView> {
    fun isContinueEnabled(): Boolean

    fun onLoginClick()

    fun onPasswordChanged(value: String)

    fun onConfirmAnotherWayClick()

    fun onForgotPasswordClick()
}
