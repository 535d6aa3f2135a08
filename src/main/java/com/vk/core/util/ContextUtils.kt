/*
 * Reports the app's package name and the current process name.
 */
package com.vk.core.util

import android.app.Application
import android.content.Context

object ContextUtils {

    /**
     * Which app and process the SDK runs in.
     */
    data class ContextInfo(val packageName: String, val processName: String) {
        /**
         * The default process is named after the package, so a process named "app:remote" is not
         * the main one.
         */
        val isMainProcess: Boolean get() = processName == packageName
    }

    /**
     * Falls back to the package name when getProcessName returns null.
     */
    fun getContextInfo(context: Context): ContextInfo =
        ContextInfo(context.packageName, Application.getProcessName() ?: context.packageName)
}
