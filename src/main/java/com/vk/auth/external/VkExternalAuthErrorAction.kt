/*
 * Each time the action is invoked, it toasts, in the delegate's context, the message that
 * ErrorHelper builds for the stored error.
 */
package com.vk.auth.external

import android.widget.Toast
import com.vk.auth.utils.ErrorHelper

/** Shows why the external sign-in could not start. */
internal class VkExternalAuthErrorAction(private val delegate: VkExternalAuthDelegate, private val error: Throwable) : () -> Unit {
    override fun invoke() {
        val context = delegate.context
        Toast.makeText(context, ErrorHelper.getErrorInfo(context, error, true).message, Toast.LENGTH_LONG).show()
    }
}
