package com.renlarix.sdk

import android.util.Log

/** Reports exceptions that the SDK catches so that they never reach the host app. */
object StabilityHelper {
    private const val TAG = "Renlarix"

    fun logException(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }
}
