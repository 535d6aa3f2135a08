package com.vk.superapp.analytics

/**
 * How the kit reports analytics: off, or through MyTracker with the host's tracker id.
 */
data class AnalyticsConfig(
    val isAnalyticsDisabled: Boolean = false,
    val myTrackerId: String? = null,
    val shouldInitTracker: Boolean = false
)
