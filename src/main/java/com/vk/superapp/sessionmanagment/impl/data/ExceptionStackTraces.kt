package com.vk.superapp.sessionmanagment.impl.data

/**
 * The stack trace of a throwable as text, for a stat event.
 */
internal object ExceptionStackTraces {
    fun getStackTrace(t: Throwable): String = t.stackTraceToString()
}
