package com.vk.auth.oauth

import android.content.Context
import java.io.File

/**
 * What the kit's crash handler needs from the app: the folder that keeps crash reports and the
 * uncaught-exception handler that was installed before it.
 */
class PermissionRequestArgs(
    val crashDir: File,
    val previousHandler: Thread.UncaughtExceptionHandler?
) {
    companion object {
        @JvmStatic
        fun fromContext(context: Context): PermissionRequestArgs =
            PermissionRequestArgs(File(context.filesDir, "superapp_crashes"), Thread.getDefaultUncaughtExceptionHandler())
    }
}
