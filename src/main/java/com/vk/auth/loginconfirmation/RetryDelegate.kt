package com.vk.auth.loginconfirmation

/** Handles a load error that may pass: the screen offers to load the sign-in again. */
internal class RetryDelegate(private val presenter: VkLoginConfirmationPresenter) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        presenter.view?.showRetry { presenter.onStart() }
    }
}
