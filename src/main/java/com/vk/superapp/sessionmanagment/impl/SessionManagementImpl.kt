/*
 * Builds a SessionManagement object by wiring storage sources, encryption and statistics reporting
 * from the caller's executors and feature toggles. When the enabled toggle is off, one no-op
 * repository fills both repository roles. Otherwise a statistics interactor is created first and
 * handed to many of the sources, so their errors and events reach it. Plain preferences, encrypted
 * preferences and an encrypted file are wrapped in sources and combined into a dual source and a
 * sync source. All of these go to one SessionDataSource, and a single SessionRepositoryImpl over
 * it backs both the authorized and the anonymous repository.
 */
package com.vk.superapp.sessionmanagment.impl

import android.content.Context
import com.vk.core.preference.crypto.AesEncryptionManager
import com.vk.core.preference.crypto.SafeEncryptedPreferences
import com.vk.superapp.sessionmanagment.api.domain.SessionManagement
import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor
import com.vk.superapp.sessionmanagment.impl.data.encryptedfile.EncryptedFileWrapper
import com.vk.superapp.sessionmanagment.impl.data.repository.NoOpSessionRepository
import com.vk.superapp.sessionmanagment.impl.data.repository.SessionRepositoryImpl
import com.vk.superapp.sessionmanagment.impl.data.source.AnonymousSessionDataSource
import com.vk.superapp.sessionmanagment.impl.data.source.AuthorizedSessionDataSource
import com.vk.superapp.sessionmanagment.impl.data.source.ContextDataSource
import com.vk.superapp.sessionmanagment.impl.data.source.DualSessionDataSource
import com.vk.superapp.sessionmanagment.impl.data.source.EncryptedFileSessionSource
import com.vk.superapp.sessionmanagment.impl.data.source.EncryptionKeyProvider
import com.vk.superapp.sessionmanagment.impl.data.source.EncryptionKeyStorage
import com.vk.superapp.sessionmanagment.impl.data.source.LiteSessionSource
import com.vk.superapp.sessionmanagment.impl.data.source.SafeSessionSource
import com.vk.superapp.sessionmanagment.impl.data.source.SessionDataSource
import com.vk.superapp.sessionmanagment.impl.data.source.SessionSourceSync
import com.vk.superapp.sessionmanagment.impl.data.source.UnencryptedPrefsSessionSource

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Holds no state, so each call builds a fresh, independent graph of sources, executors and
 * preferences wrappers.
 */
public class SessionManagementImpl {

    public fun createSessionManagement(
        context: Context,
        executorProviders: ExecutorProviders,
        featureToggles: FeatureToggles
    ): SessionManagement {

        // The toggle is read once, at creation. When it is false, nothing below runs: no executor,
        // preferences file or encryption manager is created.
        if (!featureToggles.isEnabled()) {
            val noOpSessionRepository = NoOpSessionRepository()
            return SessionManagement(
                authSessionRepository = noOpSessionRepository,
                anonymousSessionRepository = noOpSessionRepository,
                sessionStatInteractor = SessionStatInteractor.noOp()
            )
        }

        // This single-thread executor is created here rather than taken from ExecutorProviders,
        // and only the statistics interactor receives it.
        val executorService = Executors.newSingleThreadExecutor()
        val sessionStatInteractor = SessionStatInteractorImpl(executorService)

        val contextDataSource = ContextDataSource(context)
        val encryptionKeyStorage = EncryptionKeyStorage(context)
        val encryptionKeyProvider = EncryptionKeyProvider(
            keyStorage = encryptionKeyStorage,
            sessionStatInteractor = sessionStatInteractor
        )

        // The encryption executor provider is invoked right away. Encryption errors are forwarded
        // to the statistics interactor, and the final callback is an empty lambda.
        val encryptionManager = AesEncryptionManager(
            context,
            executorProviders.encryptionExecutorProvider(),
            { error -> sessionStatInteractor.onEncryptionError(error) },
            encryptionKeyProvider,
            { }
        )

        // Mode 0 is Context.MODE_PRIVATE. The same preferences instance is later given to both the
        // authorized and the anonymous data source.
        val anonymousSessionPrefs = context.getSharedPreferences("session_management_anonymous", 0)
        val securePrefs = SafeEncryptedPreferences(context, "session_management")
        // safeSessionSource has two roles: it supplies metadata to the encrypted-file source and
        // forms the encrypted half of the dual source.
        val safeSessionSource = SafeSessionSource(securePrefs, sessionStatInteractor)
        val encryptedFileWrapper = EncryptedFileWrapper(context, "authorized_sessions", sessionStatInteractor)
        val encryptedFileSource = EncryptedFileSessionSource(
            encryptedFileWrapper = encryptedFileWrapper,
            sessionStatInteractor = sessionStatInteractor,
            metadataSource = safeSessionSource
        )
        // This source and the lite source use different preferences files, so their data is kept
        // apart.
        val unencryptedDataSource = UnencryptedPrefsSessionSource(
            unencryptedStorage = context.getSharedPreferences("session_management_unencrypted", 0),
            sessionStatInteractor = sessionStatInteractor
        )
        val liteSessionSource = LiteSessionSource(
            context.getSharedPreferences("session_management_lite_v2", 0), sessionStatInteractor
        )
        // The same dual source instance feeds syncSource and is also passed to SessionDataSource
        // as commonSource.
        val dualDataSource = DualSessionDataSource(
            encryptedSource = safeSessionSource,
            unencryptedSource = liteSessionSource
        )

        // The lite toggle is evaluated a single time, and that one value goes to both
        // SessionSourceSync and SessionDataSource.
        val isEncryptionAvailable = featureToggles.isLiteEnabled()
        val syncSource = SessionSourceSync(
            encryptedSource = dualDataSource,
            isEncryptionAvailable = isEncryptionAvailable,
            sessionStatInteractor = sessionStatInteractor,
            executorService = executorProviders.scheduledExecutorService()
        )

        // The init and data-source executor providers, and the two storage toggles, are passed
        // uncalled, so SessionDataSource decides when they are evaluated.
        val sessionDataSource = SessionDataSource(
            initExecutor = executorProviders.initExecutorProvider,
            dataSourceExecutor = executorProviders.dataSourceExecutorProvider,
            encryptedDataSource = AuthorizedSessionDataSource(contextDataSource, encryptionManager, sessionStatInteractor, anonymousSessionPrefs),
            anonymousDataSource = AnonymousSessionDataSource(context, anonymousSessionPrefs),
            sessionStatInteractor = sessionStatInteractor,
            isUseEncryptedFile = featureToggles.isUseEncryptedFile,
            isUseNonEncryptedStorage = featureToggles.isUseNonEncryptedStorage,
            encryptedFileSource = encryptedFileSource,
            unencryptedDataSource = unencryptedDataSource,
            isEncryptionAvailable = isEncryptionAvailable,
            syncSource = syncSource,
            commonSource = dualDataSource
        )

        val sessionRepository = SessionRepositoryImpl(sessionDataSource)

        // Both repository parameters receive the same instance, so authorized and anonymous calls
        // share one data source.
        return SessionManagement(
            authSessionRepository = sessionRepository,
            anonymousSessionRepository = sessionRepository,
            sessionStatInteractor = sessionStatInteractor
        )
    }

    // Method with default settings
    public fun createWithDefaults(context: Context): SessionManagement {
        // isEnabled returns false here, so this always takes the early branch and returns the
        // no-op SessionManagement.
        return createSessionManagement(
            context = context,
            executorProviders = ExecutorProviders(
                initExecutorProvider = { Executor { } },
                dataSourceExecutorProvider = { Executor { } },
                encryptionExecutorProvider = { Executors.newSingleThreadExecutor() },
                scheduledExecutorService = { Executors.newSingleThreadScheduledExecutor() }
            ),
            featureToggles = FeatureToggles(
                isEnabled = { false },
                isUseEncryptedFile = { false },
                isUseNonEncryptedStorage = { false },
                isLiteEnabled = { false }
            )
        )
    }

    // Configuration classes
    public class ExecutorProviders(
        public val initExecutorProvider: () -> Executor,
        public val dataSourceExecutorProvider: () -> Executor,
        public val encryptionExecutorProvider: () -> ExecutorService,
        public val scheduledExecutorService: () -> ScheduledExecutorService
    )

    /**
     * Each toggle is a function rather than a value. This class calls isEnabled and isLiteEnabled
     * itself and passes the other two through uncalled.
     */
    public class FeatureToggles(
        public val isEnabled: () -> Boolean,
        public val isUseEncryptedFile: () -> Boolean,
        public val isUseNonEncryptedStorage: () -> Boolean,
        public val isLiteEnabled: () -> Boolean
    )
}
