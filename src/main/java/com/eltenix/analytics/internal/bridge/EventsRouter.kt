package com.eltenix.analytics.internal.bridge

import android.util.Log
import com.eltenix.analytics.external.DTDLogLevel

/** Routes the SDK's log lines to the Android log, with the exception's stack trace when there is one. */
internal object EventsRouter {
    private const val TAG = "ElteNix"

    fun sendLog(level: DTDLogLevel, message: String?, exception: Throwable?) {
        val text = message ?: ""
        Log.println(level.priority, TAG, if (exception == null) text else text + "\n" + Log.getStackTraceString(exception))
    }
}
