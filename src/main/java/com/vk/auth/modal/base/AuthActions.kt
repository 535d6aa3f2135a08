package com.vk.auth.modal.base

/** The error dialog's retry: the presenter sends the confirmation again. */
class RetryAuthAction(private val presenter: ModalAuthContract<*>) : () -> Unit {
    override fun invoke() = presenter.retryAuth()
}

/** The error dialog's close: the presenter leaves the sheet. */
class DismissAuthAction(private val presenter: ModalAuthContract<*>) : () -> Unit {
    override fun invoke() = presenter.dismissAuth()
}
