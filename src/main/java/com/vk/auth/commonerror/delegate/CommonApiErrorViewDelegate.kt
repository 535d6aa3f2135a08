package com.vk.auth.commonerror.delegate

import android.content.Context
import android.widget.Toast
import com.vk.auth.utils.ErrorHelper

/** How a view shows the API errors that it leaves unhandled: the common error delegate under the views' name. */
typealias CommonApiErrorViewDelegate = CommonErrorDelegate

/** What a request's error handling is handed: the common error delegate under the handler's name. */
typealias RationaleDialogArgs = CommonErrorDelegate

/** A view's default: the error's message as a toast in [context]. */
fun DefaultCommonApiErrorViewDelegate(context: Context): CommonApiErrorViewDelegate = CommonErrorDelegate(showError = {
    Toast.makeText(context, ErrorHelper.getErrorInfo(context, it.throwable, true).message, Toast.LENGTH_LONG).show()
})
