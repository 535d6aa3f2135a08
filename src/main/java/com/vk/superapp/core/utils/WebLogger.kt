/*
 * Routes log calls through one lazily built CompositeLogger that fans each message out to every
 * registered LogSink. It starts with a VkLogAdapter writing to L, and addLogger can add adapters
 * for the API SDK Logger. Messages pass through SecureInfoStripper before reaching the sinks, and
 * VkLogAdapter strips them once more. Levels are plain integers from 1 to 4.
 */
package com.vk.superapp.core.utils

import com.vk.api.sdk.utils.SecureInfoStripper
import com.vk.api.sdk.utils.log.Logger
import com.vk.log.L

/**
 * Logging facility that supports different logging implementations
 */
object WebLogger {

    /**
     * Created on the first log or addLogger call via LoggerFactory.
     */
    private val compositeLogger: CompositeLogger by lazy(LoggerFactory)

    /**
     * Adds an extended logger.
     */
    fun addLogger(extLogger: Logger) {
        // Sinks live in a HashSet, but ExtLoggerAdapter keeps identity equality, so each call adds
        // a new sink even for the same Logger.
        compositeLogger.add(ExtLoggerAdapter(extLogger))
    }

    fun logDebug(message: String?) {
        compositeLogger.log(1, SecureInfoStripper.default().strip(message))
    }

    fun logError(message: String?) {
        compositeLogger.log(4, SecureInfoStripper.default().strip(message))
    }

    fun logErrorWithThrowable(message: String?, e: Throwable?) {
        compositeLogger.log(4, SecureInfoStripper.default().strip(message), e)
    }

    fun logThrowable(e: Throwable?) {
        // The message is fixed, so it skips stripping.
        compositeLogger.log(4, "An error occurred", e)
    }

    fun logInfo(message: String?) {
        compositeLogger.log(2, SecureInfoStripper.default().strip(message))
    }

    fun logWarning(message: String?) {
        compositeLogger.log(3, SecureInfoStripper.default().strip(message))
    }


    /**
     * Represents Logging facility
     */
    interface LogSink {
        /**
         * Levels: 1 - debug, 2 - info, 3 - warning, 4 - error.
         */
        fun log(
            level: Int,
            message: String? = null,
            throwable: Throwable? = null
        )
    }

    /**
     * Classic log implementation
     */
    internal class VkLogAdapter : LogSink {
        override fun log(
            level: Int,
            message: String?,
            throwable: Throwable?
        ) {
            val secureMessage = SecureInfoStripper.default().strip(message)

            // Level 2 and any unknown level go to info; for example, 5 logs as info.
            when (level) {
                1 -> if (throwable != null) L.debug(throwable, secureMessage.toString()) else L.debug(
                    secureMessage.toString()
                )
                3 -> if (throwable != null) L.warn(throwable, secureMessage.toString()) else L.warn(
                    secureMessage.toString()
                )
                4 -> if (throwable != null) L.error(throwable, secureMessage.toString()) else L.error(
                    secureMessage.toString()
                )
                else -> if (throwable != null) L.info(throwable, secureMessage.toString()) else L.info(
                    secureMessage.toString()
                )
            }
        }
    }

    /**
     * API-compatible logging implementation
     */
    private class ExtLoggerAdapter(private val logger: Logger) : LogSink {
        override fun log(
            level: Int,
            message: String?,
            throwable: Throwable?
        ) {
            // A null message reaches the Logger as the text "null"; level 2 and unknown levels map
            // to VERBOSE.
            when (level) {
                1 -> logger.log(
                    Logger.LogLevel.DEBUG,
                    message.toString(),
                    throwable
                )
                3 -> logger.log(
                    Logger.LogLevel.WARNING,
                    message.toString(),
                    throwable
                )
                4 -> logger.log(
                    Logger.LogLevel.ERROR,
                    message.toString(),
                    throwable
                )
                else -> logger.log(
                    Logger.LogLevel.VERBOSE,
                    message.toString(),
                    throwable
                )
            }
        }
    }

    /**
     * Implementation of Logging that redirect messages to several appenders
     */
    internal class CompositeLogger(private val loggers: HashSet<LogSink>) :
        LogSink {

        companion object Factory {

            /**
             * Duplicate sinks passed here collapse into one entry of the set.
             */
            fun create(vararg logger: LogSink): CompositeLogger =
                CompositeLogger(logger.toHashSet())
        }

        override fun log(level: Int, message: String?, throwable: Throwable?) {
            // Copies the set under its lock, then logs outside it, so sinks are called without
            // holding the lock and a concurrent add cannot disturb the iteration. Sink order
            // follows HashSet iteration, not insertion order.
            val snapshot = synchronized(loggers) { loggers.toList() }
            for (log in snapshot) {
                log.log(level, message, throwable)
            }
        }

        fun add(logger: LogSink) {
            // Locks on the same set as log, so a snapshot never sees a half-done insert.
            synchronized(loggers) { loggers.add(logger) }
        }
    }
}
