package com.vk.auth.verification.email

import com.vk.auth.verification.base.BaseCheckView

/** The e-mail code check's screen; [isCodeError] marks an error of the entered code. */
interface EmailCheckView : BaseCheckView {
    fun showErrorMessage(message: String?, isCodeError: Boolean)
}
