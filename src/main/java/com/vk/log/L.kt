package com.vk.log

import android.util.Log

/**
 * The SDK's log: one tag, four levels, each with or without a throwable.
 */
object L {

    private const val TAG = "VK"

    fun debug(message: String) { Log.d(TAG, message) }

    fun debug(t: Throwable, message: String) { Log.d(TAG, message, t) }

    fun info(message: String) { Log.i(TAG, message) }

    fun info(t: Throwable, message: String) { Log.i(TAG, message, t) }

    fun warn(message: String) { Log.w(TAG, message) }

    fun warn(t: Throwable, message: String) { Log.w(TAG, message, t) }

    fun error(message: String) { Log.e(TAG, message) }

    fun error(t: Throwable, message: String) { Log.e(TAG, message, t) }
}
