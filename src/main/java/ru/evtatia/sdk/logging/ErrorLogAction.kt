/*
 * Defers an error log call; when invoked, a non-null message is formatted, a null one is passed as
 * null, alongside the throwable.
 */
package ru.evtatia.sdk.logging

import android.util.Log
import logformat.LogMessages

internal class ErrorLogAction(
    val tag: String,
    val message: String?,
    val throwable: Throwable?
) : () -> Unit {

    override fun invoke() {
        Log.e(
            tag,
            message?.let { LogMessages.formatMessage(it) },
            throwable
        )
    }

}
