/*
 * Every method goes through call, which writes the events into one Gson JsonArray sent as a string
 * under "events" and reads the answer with ApiMethodCall.ok.
 */
package com.vk.superapp.api.generated.statEvents

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.vk.superapp.api.generated.ApiMethodCall

/** The stat event methods (statEvents.*): each sends its events as one JSON array. */
class StatEventsService {
    fun statEventsSend(events: List<JsonObject>) = call("statEvents.send", events, null)

    /**
     * Only this method can send sak_version; a null version leaves it out.
     */
    fun statEventsLog(events: List<JsonObject>, sakVersion: String?) = call("statEvents.log", events, sakVersion)

    fun statEventsReport(events: List<JsonObject>) = call("statEvents.report", events, null)

    fun statEventsFlush(events: List<JsonObject>) = call("statEvents.flush", events, null)

    /**
     * An empty list sends "[]"; the events keep their list order.
     */
    private fun call(method: String, events: List<JsonObject>, sakVersion: String?) =
        ApiMethodCall.ok(method, mapOf("events" to JsonArray().apply { events.forEach(::add) }.toString(), "sak_version" to sakVersion))
}
