/*
 * A deferred action that shows the error message on the presenter's view, just as
 * ShowErrorMessageCallback does.
 */
package com.vk.auth.ui.fastlogin

internal class ShowSilentErrorCallback(private val presenter: VkFastLoginPresenter, private val errorMessage: String) : Function0<Unit> {
    override fun invoke() {
        presenter.view.showError(errorMessage)
    }
}
