/*
 * Defers an info log call: invoking it formats the message and writes it under tag at info level.
 */
package ru.evtatia.sdk.logging

import android.util.Log
import logformat.LogMessages

internal class InfoLogAction(
    val tag: String,
    val message: String
) : () -> Unit {

    override fun invoke() {
        Log.i(
            tag,
            LogMessages.formatMessage(message)
        )
    }

}
