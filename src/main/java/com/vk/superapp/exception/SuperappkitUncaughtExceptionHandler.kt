package com.vk.superapp.exception

import com.vk.auth.oauth.PermissionRequestArgs

/**
 * Keeps a report of each crash that passes through the kit's code (a com.vk frame in its stack),
 * then hands the crash on to the handler installed before.
 */
class SuperappkitUncaughtExceptionHandler(private val args: PermissionRequestArgs) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, error: Throwable) {
        runCatching {
            if (isKitCrash(error)) {
                args.crashDir.mkdirs()
                java.io.File(args.crashDir, "crash_${System.currentTimeMillis()}.txt")
                    .writeText("${thread.name}\n${error.stackTraceToString()}")
            }
        }
        args.previousHandler?.uncaughtException(thread, error)
    }

    private fun isKitCrash(error: Throwable): Boolean =
        generateSequence(error) { it.cause }.any { cause -> cause.stackTrace.any { it.className.startsWith("com.vk.") } }
}
