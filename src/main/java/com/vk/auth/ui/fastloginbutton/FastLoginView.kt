package com.vk.auth.ui.fastloginbutton

import com.vk.auth.commonerror.delegate.CommonApiErrorViewDelegate
import com.vk.auth.external.ExternalAuthView
import com.vk.silentauth.SilentAuthInfo

/** The fast-login button as its presenter drives it: the user it shows, its loading state and its errors. */
interface FastLoginView : ExternalAuthView {
    fun setLoading(isLoading: Boolean)

    /** Shows [info]'s user, or the sign-in text for none. */
    fun updateInfo(info: SilentAuthInfo?)

    fun createErrorViewDelegate(): CommonApiErrorViewDelegate

    /** A sign-in's progress shows as the loading state. */
    fun showProgress(show: Boolean) = setLoading(show)

    /** An API error: the button's one error line shows its message. */
    fun showErrorWithCode(error: String, code: Int) = showError(error)
}
