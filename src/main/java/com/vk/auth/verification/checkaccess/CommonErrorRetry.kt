package com.vk.auth.verification.checkaccess

import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.utils.ErrorHelper
import com.vk.auth.verification.base.states.CodeState

/**
 * The code could not be sent: [presenter]'s screen shows [throwable]'s message, and a new code may
 * be asked for at once.
 */
class CommonErrorRetry(private val presenter: SmsCheckAccessPresenter, private val throwable: Throwable) : () -> Unit {
    override fun invoke() {
        presenter.view?.showErrorMessage(ErrorHelper.getErrorInfo(VkClientAuthLib.appContext, throwable, true).message)
        presenter.updateCodeState(CodeState.CheckAccess(0L, 0L))
    }
}
