package com.vk.auth.modal.mvk

import com.vk.auth.commonerror.delegate.CommonApiErrorViewDelegate
import com.vk.auth.modal.base.ModalAuthInfo
import com.vk.auth.modal.base.ModalAuthView

/** The sheet that confirms a sign-in to the mobile site opened in a browser on this device. */
interface MvkAuthView : ModalAuthView {
    val authInfo: ModalAuthInfo

    fun showErrorDialog()

    /** Opens the browser [browserPackage] again, where the sign-in goes on. */
    fun openBrowser(browserPackage: String)

    fun createErrorDelegate(): CommonApiErrorViewDelegate
}
