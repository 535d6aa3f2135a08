/*
 * Builds the stats.* calls; trackEvents takes its events already written as a string.
 */
package com.vk.superapp.api.generated.stats

import com.vk.superapp.api.generated.ApiMethodCall

/** The stat methods (stats.*) the kit calls. */
class StatsService {
    /**
     * The answer's "response" is returned as it came, of whatever JSON type.
     */
    fun statsTrackEvents(events: String, sakVersion: String?) =
        ApiMethodCall("stats.trackEvents", mapOf("events" to events, "sak_version" to sakVersion)) { it.get("response") }

    fun statsTrackApp(appId: Int) = ApiMethodCall.ok("stats.trackApp", mapOf("app_id" to appId))
}
