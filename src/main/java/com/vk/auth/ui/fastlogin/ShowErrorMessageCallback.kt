/*
 * A deferred action that shows the given error message on the presenter's view when invoked.
 */
package com.vk.auth.ui.fastlogin

internal class ShowErrorMessageCallback(private val presenter: VkFastLoginPresenter, private val errorMessage: String) : Function0<Unit> {
    override fun invoke() {
        presenter.view.showError(errorMessage)
    }
}
