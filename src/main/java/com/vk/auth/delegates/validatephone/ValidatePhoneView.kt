package com.vk.auth.delegates.validatephone

import android.content.Context
import com.vk.auth.utils.ErrorHelper

/** The screen that asks for a phone's code: its progress and its errors. */
interface ValidatePhoneView {
    /** Where the errors that the screen leaves unhandled are shown. */
    val errorHandlerHost: Context

    fun setLoading(loading: Boolean)

    fun showErrorDialog(errorInfo: ErrorHelper.ErrorInfo)

    fun showErrorMessage(message: String)
}
