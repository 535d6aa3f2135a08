package com.vk.superapp.sessionmanagment.impl.data.source

import android.content.SharedPreferences
import com.vk.superapp.sessionmanagment.api.domain.SessionInfo
import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor

/**
 * The sessions kept in plain preferences, for devices where encryption is not used.
 */
internal class UnencryptedPrefsSessionSource(
    private val unencryptedStorage: SharedPreferences,
    private val sessionStatInteractor: SessionStatInteractor
) {
    fun getSessions(): List<SessionInfo> =
        readSessions(unencryptedStorage.getString(KEY_SESSIONS, null), "unencrypted", sessionStatInteractor)
}
