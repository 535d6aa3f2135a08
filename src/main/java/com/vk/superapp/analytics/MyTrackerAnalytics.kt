package com.vk.superapp.analytics

import com.vk.superapp.bridges.SuperappAnalyticsBridge

/**
 * Analytics through MyTracker under the host's tracker id; it can't be made without one.
 */
class MyTrackerAnalytics(config: AnalyticsConfig) : SuperappAnalyticsBridge {
    val trackerId: String = requireNotNull(config.myTrackerId) { "MyTracker ID is not set" }
    val shouldInitTracker: Boolean = config.shouldInitTracker
}
