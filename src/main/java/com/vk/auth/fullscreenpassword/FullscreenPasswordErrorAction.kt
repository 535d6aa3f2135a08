package com.vk.auth.fullscreenpassword

import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.utils.ErrorHelper

/** Shows [error] of the "confirm another way" request on the password screen of [presenter]. */
class FullscreenPasswordErrorAction(
    private val presenter: FullscreenPasswordPresenter,
    private val error: Throwable
) : () -> Unit {
    override fun invoke() {
        presenter.view?.showErrorMessage(ErrorHelper.getErrorInfo(VkClientAuthLib.appContext, error, true).message)
    }
}
