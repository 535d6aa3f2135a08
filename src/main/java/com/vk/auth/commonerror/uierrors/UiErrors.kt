package com.vk.auth.commonerror.uierrors

import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.utils.ErrorHelper

/**
 * The errors that a screen offers a retry for.
 */
object UiErrors {
    /** An error as the user reads it. */
    class UiError(val message: String)
}

/** The errors that a screen shows itself. */
object CommonUiError {
    /** A request's [throwable] that the screen shows; [text] is its message for the user. */
    class UiError(val throwable: Throwable) {
        val text: String get() = ErrorHelper.getErrorInfo(VkClientAuthLib.appContext, throwable, true).message
    }
}
