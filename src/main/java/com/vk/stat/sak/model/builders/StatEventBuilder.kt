/*
 * Sends session start and end events to the stat API. Each call stamps the current time, builds a
 * JSON event with the app, device and user fields, and queues it on one background thread. The end
 * event also carries the time since the last recorded start.
 */
package com.vk.stat.sak.model.builders

import android.content.Context
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.core.utils.WebLogger
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * Builds the app's session start and end events and sends each to the stat API (stats.trackEvents),
 * in turn on a background thread; an event that fails to go is logged.
 */
class StatEventBuilder(
    private val source: String,
    private val packageName: String,
    private val appId: Int,
    private val deviceId: String,
    private val userIdProvider: () -> Long
) {
    /**
     * One daemon thread sends events in the order they were queued and does not keep the process
     * alive.
     */
    private val sender = Executors.newSingleThreadExecutor { Thread(it, "stat-events").apply { isDaemon = true } }

    /**
     * Written by onSessionStart and read by onSessionEnd, which may run on different threads.
     */
    @Volatile
    private var sessionStartMs = 0L

    fun onSessionStart(context: Context) {
        sessionStartMs = System.currentTimeMillis()
        send(event(TYPE_SESSION_START, sessionStartMs))
    }

    fun onSessionEnd(context: Context) {
        val now = System.currentTimeMillis()
        // Duration counts from the last start: start at 1000 and end at 4500 give 3500. Before any
        // start, sessionStartMs is 0, so it equals the current epoch time.
        send(event(TYPE_SESSION_END, now).put("duration_ms", now - sessionStartMs))
    }

    private fun event(type: String, timeMs: Long): JSONObject {
        // A throwing provider gives a JSON null user_id rather than failing the event.
        val userId = runCatching(userIdProvider).getOrNull()
        return JSONObject()
            .put("type", type)
            .put("source", source)
            .put("package_name", packageName)
            .put("app_id", appId)
            .put("device_id", deviceId)
            .put("user_id", userId ?: JSONObject.NULL)
            .put("timestamp", timeMs)
    }

    private fun send(event: JSONObject) {
        sender.execute {
            runCatching {
                SuperappApiCore.apiManager.call("stats.trackEvents", mapOf("events" to JSONArray().put(event).toString()))
            }.onFailure { WebLogger.logErrorWithThrowable("Stat event ${event.optString("type")} not sent", it) }
        }
    }

    private companion object {
        const val TYPE_SESSION_START = "type_session_start"
        const val TYPE_SESSION_END = "type_session_end"
    }
}
