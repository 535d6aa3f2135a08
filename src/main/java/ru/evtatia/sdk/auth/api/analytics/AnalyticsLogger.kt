package ru.evtatia.sdk.auth.api.analytics

/** Where the sign-in screens report what the user saw and did; the host app supplies it. */
fun interface AnalyticsLogger {
    fun log(event: String, params: Map<String, String>)
}
