package com.vk.superapp.sessionmanagment.impl.data.source

import android.content.SharedPreferences
import com.vk.superapp.sessionmanagment.api.domain.SessionInfo
import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor

/**
 * The sessions of the lite storage: plain preferences, read where the encrypted ones hold none.
 */
internal class LiteSessionSource(
    private val prefs: SharedPreferences,
    private val sessionStatInteractor: SessionStatInteractor
) {
    fun getSessions(): List<SessionInfo> =
        readSessions(prefs.getString(KEY_SESSIONS, null), "lite", sessionStatInteractor)
}
