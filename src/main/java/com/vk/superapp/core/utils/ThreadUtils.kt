/*
 * Runs lambdas on the main thread through a lazily created main-looper Handler, either at once
 * when already there or by posting. Callers may pass their own Handler instead.
 */
package com.vk.superapp.core.utils

import android.os.Handler
import android.os.Looper

/**
 * Utilities that concern threading.
 */
object ThreadUtils {

    private val mainHandler: Handler by lazy(MainHandlerFactory)

    @JvmStatic
    fun runOnMainThread(uiHandler: Handler = mainHandler, runnable: () -> Unit) {
        // Already on the main looper: the lambda runs synchronously before returning, and the
        // given Handler is not used.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.invoke()
        } else {
            uiHandler.postDelayed({ runOnMainLooper(runnable) }, 0)
        }
    }

    private fun runOnMainLooper(runnable: () -> Unit) {
        runnable.invoke()
    }

    private fun runDelayedTask(runnable: () -> Unit) {
        runnable.invoke()
    }

    private fun runTask(runnable: () -> Unit) {
        runnable.invoke()
    }

    fun runDelayed(runnable: () -> Unit, delayMs: Long, uiHandler: Handler = mainHandler) {
        // Zero or negative delays fall back to a plain post.
        if (delayMs > 0) {
            uiHandler.postDelayed({ runDelayedTask(runnable) }, delayMs)
        } else {
            uiHandler.post { runTask(runnable) }
        }
    }

    // The name that the VK Pay handler uses.
    fun runOnUiThread(runnable: () -> Unit) = runOnMainThread(runnable = runnable)
}
