package com.vk.auth.base

/**
 * A sign-in screen as its presenter sees it: where an error's message and a running request are shown.
 */
interface AuthView {
    fun showErrorMessage(message: String)

    /** Shows or hides that a request is running. */
    fun showProgress(show: Boolean)

    // The auth observer's errors, shown as messages
    fun showError(message: String) = showErrorMessage(message)

    fun showErrorInfo(errorInfo: com.vk.auth.utils.ErrorHelper.ErrorInfo) = showErrorMessage(errorInfo.message)
}
