package com.vk.auth.utils

import android.content.Context
import com.vk.auth.common.AuthStrings
import java.io.IOException

/**
 * The message that a failed request shows.
 */
object ErrorHelper {

    class ErrorInfo(val message: String)

    /** The network message for a lost connection; else the server's message ([useServerMessage]) or the default one. */
    fun getErrorInfo(context: Context, error: Throwable, useServerMessage: Boolean = true): ErrorInfo = ErrorInfo(
        when {
            error is IOException -> context.getString(AuthStrings.networkErrorMessage)
            useServerMessage && !error.message.isNullOrEmpty() -> error.message!!
            else -> context.getString(AuthStrings.defaultErrorMessage)
        }
    )

    // The name the phone screen calls it by
    fun createInfo(context: Context, error: Throwable, useServerMessage: Boolean): ErrorInfo = getErrorInfo(context, error, useServerMessage)

    // Whether [error] is a lost connection rather than the server's answer.
    fun isNetworkError(error: Throwable?): Boolean = error is IOException
}
