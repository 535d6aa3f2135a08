package com.vk.auth.commonerror.handler

import android.content.Context
import android.widget.Toast
import com.vk.auth.utils.ErrorHelper
import com.vk.auth.commonerror.delegate.CommonErrorDelegate
import com.vk.superapp.core.errors.CommonError

/**
 * Hands a request's error to the screen as a [CommonError]; an error the screen leaves unhandled is
 * shown by the delegate, else by [showError]. A server error that the delegate handles itself goes
 * to it alone.
 */
open class CommonErrorHandler(private val showError: (Throwable) -> Unit) {

    fun handle(error: Throwable, delegate: CommonErrorDelegate?, onCommonError: (CommonError) -> Unit) {
        val ownHandling = delegate?.handlerFor(error)
        if (ownHandling != null) return ownHandling()
        val commonError = CommonError(error)
        onCommonError(commonError)
        if (!commonError.isHandled) {
            (delegate?.shownBy(error) ?: showError).invoke(error)
        }
    }

    companion object {
        /** A handler that shows the error's message as a toast in [context]. */
        fun create(context: Context) = CommonErrorHandler {
            Toast.makeText(context, ErrorHelper.getErrorInfo(context, it, true).message, Toast.LENGTH_LONG).show()
        }

        fun default(context: Context) = create(context)
    }
}

/** The handler that a screen shows its errors with by default: [CommonErrorHandler.create]'s toast. */
object DefaultCommonErrorHandler {
    fun create(context: Context) = CommonErrorHandler.create(context)
}
