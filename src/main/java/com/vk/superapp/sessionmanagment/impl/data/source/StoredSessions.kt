package com.vk.superapp.sessionmanagment.impl.data.source

import com.vk.superapp.sessionmanagment.api.domain.SessionInfo
import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor
import com.vk.superapp.sessionmanagment.impl.data.ExceptionStackTraces
import org.json.JSONException

/** The key each preferences source keeps its sessions' JSON array under. */
internal const val KEY_SESSIONS = "sessions"

/**
 * The sessions of the stored [json] (none when nothing is stored); a store that can't be read is reported to
 * [sessionStatInteractor] as "<source>_read" and gives none.
 */
internal fun readSessions(json: String?, source: String, sessionStatInteractor: SessionStatInteractor): List<SessionInfo> {
    json ?: return emptyList()
    return try {
        SessionInfo.listFromJson(json)
    } catch (e: JSONException) {
        sessionStatInteractor.trackEvent(
            mapOf("action" to "${source}_read", "stacktrace" to ExceptionStackTraces.getStackTrace(e))
        )
        emptyList()
    }
}
