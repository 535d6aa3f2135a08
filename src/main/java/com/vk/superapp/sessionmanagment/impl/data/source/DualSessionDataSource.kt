package com.vk.superapp.sessionmanagment.impl.data.source

import com.vk.superapp.sessionmanagment.api.domain.SessionInfo

/**
 * The encrypted sessions, else the lite ones where the encrypted preferences hold none.
 */
internal class DualSessionDataSource(
    private val encryptedSource: SafeSessionSource,
    private val unencryptedSource: LiteSessionSource
) {
    fun getSessions(): List<SessionInfo> = encryptedSource.getSessions().ifEmpty { unencryptedSource.getSessions() }
}
