package com.vk.superapp.sessionmanagment.impl.data.source

import com.vk.dto.common.id.UserId
import com.vk.superapp.sessionmanagment.api.domain.SessionInfo
import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor
import java.util.concurrent.Executor

/**
 * Reads the sessions from the storage the settings choose: the lite pair (encrypted preferences, else plain
 * ones) where [isEncryptionAvailable], else the encrypted file, the plain preferences or the AES-encrypted
 * preferences, by the toggles as they stand at each read.
 */
internal class SessionDataSource(
    private val initExecutor: () -> Executor,
    private val dataSourceExecutor: () -> Executor,
    private val encryptedDataSource: AuthorizedSessionDataSource,
    private val anonymousDataSource: AnonymousSessionDataSource,
    private val sessionStatInteractor: SessionStatInteractor,
    private val isUseEncryptedFile: () -> Boolean,
    private val isUseNonEncryptedStorage: () -> Boolean,
    private val encryptedFileSource: EncryptedFileSessionSource,
    private val unencryptedDataSource: UnencryptedPrefsSessionSource,
    private val isEncryptionAvailable: Boolean,
    private val syncSource: SessionSourceSync,
    private val commonSource: DualSessionDataSource
) {
    fun getSessions(): List<SessionInfo> = when {
        isEncryptionAvailable -> commonSource.getSessions()
        isUseEncryptedFile() -> encryptedFileSource.getSessions()
        isUseNonEncryptedStorage() -> unencryptedDataSource.getSessions()
        else -> encryptedDataSource.getSessions()
    }

    /** The first stored session's user; UserId.DEFAULT when none is stored. */
    fun getUserId(): UserId = getSessions().firstOrNull()?.userId ?: UserId.DEFAULT
}
