package com.vk.superapp.sessionmanagment.impl.data.source

import com.vk.superapp.sessionmanagment.api.domain.SessionInfo
import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor
import com.vk.superapp.sessionmanagment.impl.data.encryptedfile.EncryptedFileWrapper

/**
 * The sessions kept in the encrypted file.
 */
internal class EncryptedFileSessionSource(
    private val encryptedFileWrapper: EncryptedFileWrapper,
    private val sessionStatInteractor: SessionStatInteractor,
    private val metadataSource: SafeSessionSource
) {
    fun getSessions(): List<SessionInfo> = readSessions(encryptedFileWrapper.read(), "file", sessionStatInteractor)
}
