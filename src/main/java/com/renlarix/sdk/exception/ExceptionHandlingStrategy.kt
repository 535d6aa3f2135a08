package com.renlarix.sdk.exception

/** What the SDK does with an exception it catches. */
enum class ExceptionHandlingStrategy {
    LogAndIgnore,
    Ignore
}
