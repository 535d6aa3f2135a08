package com.vk.superapp.logs

import android.app.Application
import android.util.Log
import com.vk.api.sdk.utils.log.Logger
import com.vk.superapp.core.utils.WebLogger

/**
 * The kit's own logs: when the host turns them on, the kit's messages go to the device log under
 * the host's allowed tag (else the kit's), each marked with the host app's id and version.
 */
object SuperappLogger {
    private const val DEFAULT_TAG = "SuperappKit"

    @Volatile
    private var started = false

    @Synchronized
    fun init(app: Application, appId: String, appVersion: String, isEnabled: Boolean, allowedLogTag: String?) {
        if (!isEnabled || started) return
        started = true
        val tag = allowedLogTag ?: DEFAULT_TAG
        WebLogger.addLogger(object : Logger {
            override fun log(level: Logger.LogLevel, message: String?, throwable: Throwable?) {
                val text = "[${app.packageName} $appId/$appVersion] ${message.orEmpty()}"
                when (level) {
                    Logger.LogLevel.VERBOSE -> Log.v(tag, text, throwable)
                    Logger.LogLevel.DEBUG -> Log.d(tag, text, throwable)
                    Logger.LogLevel.WARNING -> Log.w(tag, text, throwable)
                    Logger.LogLevel.ERROR -> Log.e(tag, text, throwable)
                }
            }
        })
    }
}
