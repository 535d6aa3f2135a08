/*
 * Used as a plain function: calling it turns the error into readable text through ErrorHelper and
 * shows it on the screen.
 */
package com.vk.auth.init.carousel

import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.utils.ErrorHelper

/** Shows [error]'s message on [presenter]'s screen. */
class CommonErrorAction(private val presenter: BaseAuthPresenter<*>, private val error: Throwable) : () -> Unit {
    override fun invoke() {
        // With no view attached to the presenter, the message is dropped.
        presenter.view?.showErrorMessage(ErrorHelper.getErrorInfo(VkClientAuthLib.appContext, error, true).message)
    }
}
