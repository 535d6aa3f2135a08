/*
 * Routes silent-auth events to the fast-login presenter. Loading start and cancel switch the
 * view's progress indicator on and off, and completion reloads the user list. Each error kind
 * passes a matching display action to CommonError.handle.
 */
package com.vk.auth.ui.fastlogin

import com.vk.superapp.core.errors.CommonError
import java.io.IOException

internal class SilentAuthHandlerCallback(private val presenter: VkFastLoginPresenter) : VkSilentAuthHandler.VkSilentAuthHandlerCallback() {

    override fun onCancel() {
        presenter.view.showProgress(false)
    }

    override fun onLoadingStarted() {
        presenter.view.showProgress(true)
    }

    override fun onComplete() {
        presenter.loadUsers(true, false)
    }

    override fun onApiError(errorMessage: String, commonError: CommonError, code: Int) {
        // Only API errors carry a code, so only they show one; network and auth errors show the
        // message alone.
        commonError.handle(ShowErrorWithCodeCallback(presenter, errorMessage, code))
    }

    override fun onNetworkError(error: IOException, errorMessage: String, commonError: CommonError) {
        commonError.handle(ShowSilentErrorCallback(presenter, errorMessage))
    }

    override fun onAuthError(error: Throwable, errorMessage: String, commonError: CommonError) {
        commonError.handle(ShowErrorMessageCallback(presenter, errorMessage))
    }
}
