/*
 * A deferred action that shows the error message together with its numeric code on the presenter's
 * view.
 */
package com.vk.auth.ui.fastlogin

internal class ShowErrorWithCodeCallback(
    private val presenter: VkFastLoginPresenter,
    private val errorMessage: String,
    private val code: Int
) : Function0<Unit> {

    override fun invoke() {
        presenter.view.showErrorWithCode(errorMessage, code)
    }
}
