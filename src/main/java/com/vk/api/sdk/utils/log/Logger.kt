package com.vk.api.sdk.utils.log

/**
 * A log sink that the host hands to the SDK.
 */
interface Logger {

    enum class LogLevel { VERBOSE, DEBUG, WARNING, ERROR }

    fun log(level: LogLevel, message: String?, throwable: Throwable?)
}
