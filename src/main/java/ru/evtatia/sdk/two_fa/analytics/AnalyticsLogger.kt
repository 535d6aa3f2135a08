package ru.evtatia.sdk.two_fa.analytics

/** The host app's analytics for the 2FA screens. */
fun interface AnalyticsLogger {
    fun log(event: String, params: Map<String, String>)
}
