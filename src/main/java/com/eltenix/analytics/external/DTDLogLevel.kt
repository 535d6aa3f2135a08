package com.eltenix.analytics.external

import android.util.Log

/** Level of a log line that the SDK sends, with its Android log priority. */
enum class DTDLogLevel(val priority: Int) {
    Debug(Log.DEBUG)
}
