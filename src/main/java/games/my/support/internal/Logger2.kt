package games.my.support.internal

import android.util.Log

/**
 * The SDK's log: debug lines only while [isEnabled] (MGSupportParams.debuggable), errors always.
 * Each text is built only when it is written.
 */
internal object Logger2 {
    private const val TAG = "MGSupport"

    @Volatile
    var isEnabled: Boolean = false

    @JvmStatic
    fun log(tag: String, message: () -> String) {
        if (isEnabled) Log.d(TAG, "[$tag] ${message()}")
    }

    @JvmStatic
    fun log(tag: String, t: Throwable, message: () -> String) {
        if (isEnabled) Log.d(TAG, "[$tag] ${message()}", t)
    }

    @JvmStatic
    fun error(tag: String, t: Throwable, message: () -> String) {
        Log.e(TAG, "[$tag] ${message()}", t)
    }

    fun debug(tag: String, message: () -> String) = log(tag, message)
}

internal fun logDebug(tag: String, message: () -> String) = Logger2.log(tag, message)

internal fun logError(tag: String, t: Throwable, message: () -> String) = Logger2.error(tag, t, message)

/** A log text built when invoked. */
typealias Producer<T> = () -> T
