package com.vk.superapp.sessionmanagment.impl.data.source

import android.content.SharedPreferences
import com.vk.superapp.sessionmanagment.api.domain.SessionInfo
import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor

/**
 * The sessions kept in the encrypted preferences.
 */
internal class SafeSessionSource(
    private val securePrefs: SharedPreferences,
    private val sessionStatInteractor: SessionStatInteractor
) {
    fun getSessions(): List<SessionInfo> =
        readSessions(securePrefs.getString(KEY_SESSIONS, null), "safe", sessionStatInteractor)
}
