/*
 * Prefixes every message with a fixed tag and forwards it to WebLogger, unless logging was
 * switched off through setEnabled. Each public method wraps its call in runIfEnabled, so the
 * tagged string is only built while enabled.
 */
package com.vk.superapp.core.utils

object VKCLogger {

    private const val TAG = "[VKC]"

    /**
     * Starts as true, so logging is on until setEnabled(false) is called.
     */
    private var enabled = true

    fun debug(message: String?) {
        runIfEnabled {
            WebLogger.logDebug("$TAG $message")
        }
    }

    /**
     * Verbose goes to the debug level, the same as debug.
     */
    fun verbose(message: String?) {
        runIfEnabled {
            WebLogger.logDebug("$TAG $message")
        }
    }

    fun errorWithMessage(message: String?, throwable: Throwable?) {
        runIfEnabled {
            WebLogger.logErrorWithThrowable("$TAG $message", throwable)
        }
    }

    fun errorThrowable(throwable: Throwable?) {
        runIfEnabled {
            WebLogger.logErrorWithThrowable("$TAG An error occurred", throwable)
        }
    }

    fun info(message: String?) {
        runIfEnabled {
            WebLogger.logInfo("$TAG $message")
        }
    }

    fun warning(message: String?) {
        runIfEnabled {
            WebLogger.logWarning("$TAG $message")
        }
    }

    private fun runIfEnabled(func: () -> Unit) {
        if (enabled) {
            func.invoke()
        }
    }

    fun setEnabled(enabled: Boolean) {
        VKCLogger.enabled = enabled
    }
}
