package com.vk.superapp.sessionmanagment.impl.data.source

import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor
import java.util.concurrent.ScheduledExecutorService

/**
 * Keeps the lite storage's sessions in step with the encrypted ones, on [executorService], where
 * [isEncryptionAvailable]; SessionDataSource holds it beside the same [encryptedSource].
 */
internal class SessionSourceSync(
    private val encryptedSource: DualSessionDataSource,
    private val isEncryptionAvailable: Boolean,
    private val sessionStatInteractor: SessionStatInteractor,
    private val executorService: ScheduledExecutorService
)
