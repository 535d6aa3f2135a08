/*
 * Defers a debug log call: invoking it formats the message and writes it under tag.
 */
package ru.evtatia.sdk.logging

import android.util.Log
import logformat.LogMessages

internal class DebugLogAction(
    val tag: String,
    val message: String
) : () -> Unit {

    override fun invoke() {
        Log.d(
            tag, LogMessages.formatMessage(message)
        )
    }

}
