/*
 * Password-based auth presenters reuse the presenter observer, but on an auth error they only
 * clear the password field.
 */
package com.vk.auth.base

import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.core.api.models.AuthAnswer
import com.vk.superapp.core.errors.CommonError

abstract class BasePasswordAuthPresenter<V : AuthView> : BaseAuthPresenter<V>() {

    open inner class BasePasswordPresenterAuthObserver : PresenterAuthObserver()  {

        /**
         * This replaces the inherited error display with resetPasswordInput inside error.handle.
         */
        override fun onAuthError(authState: VkAuthState, answer: AuthAnswer, error: CommonError) {
            error.handle {
                resetPasswordInput()
            }
        }

    }

    protected abstract fun resetPasswordInput()

}
