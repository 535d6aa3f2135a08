package com.vk.superapp.sessionmanagment.impl.data.source

import android.content.SharedPreferences
import com.vk.core.preference.crypto.AesEncryptionManager
import com.vk.superapp.sessionmanagment.api.domain.SessionInfo
import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor

/**
 * The signed-in sessions, kept AES-encrypted in the preferences shared with the anonymous session.
 */
internal class AuthorizedSessionDataSource(
    private val contextDataSource: ContextDataSource,
    private val encryptionManager: AesEncryptionManager,
    private val sessionStatInteractor: SessionStatInteractor,
    private val prefs: SharedPreferences
) {
    /** None when nothing is stored or it can't be decrypted (the manager reports that). */
    fun getSessions(): List<SessionInfo> {
        val encrypted = prefs.getString(KEY_AUTHORIZED_SESSIONS, null) ?: return emptyList()
        return readSessions(encryptionManager.decrypt(encrypted) ?: return emptyList(), "authorized", sessionStatInteractor)
    }

    private companion object {
        const val KEY_AUTHORIZED_SESSIONS = "authorized_sessions"
    }
}
