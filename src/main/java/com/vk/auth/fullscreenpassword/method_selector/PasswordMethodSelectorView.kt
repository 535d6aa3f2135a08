package com.vk.auth.fullscreenpassword.method_selector

import com.vk.auth.base.AuthView

/** The password screen that may switch to another verification method, as its presenter sees it. */
interface PasswordMethodSelectorView : AuthView {
    /** Says whose password is asked: [publicLogin], a phone when [isLoginPhone]. */
    fun showSubtitle(publicLogin: String, isLoginPhone: Boolean)

    fun goBack()

    fun setPassword(password: String)

    fun setLoadingState(isLoading: Boolean)

    fun hidePasswordError()

    fun showPasswordError()

    fun showVerifyByPhone()

    fun showMethodSelector()

    fun setActionDisabled(isDisabled: Boolean)
}
