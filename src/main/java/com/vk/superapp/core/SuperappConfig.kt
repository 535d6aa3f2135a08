package com.vk.superapp.core

import android.app.Application
import com.vk.api.sdk.utils.log.Logger
import java.io.File
import java.util.concurrent.ExecutorService

/**
 * Settings of the mini-app platform, made by [Builder] from the host's application.
 */
class SuperappConfig private constructor(
    val application: Application,
    val appInfo: AppInfo,
    val serviceConfig: ServiceConfig,
    val debugConfig: DebugConfig,
    val storageDir: File,
    val isFeatureEnabled: Boolean,
    val executorProvider: ExecutorProvider,
    val isExternalAuthMode: Boolean,
    val isHostSyncDisabled: Boolean,
    val isCrashHandlerDisabled: Boolean
) {

    /**
     * The one shared executor that the browser core runs its work on.
     */
    val executorConfig: ExecutorConfig by lazy { ExecutorConfig(executorProvider.lowPriority()) }

    data class AppInfo(
        val appName: String,
        val appId: String,
        val appVersion: String,
        val buildVersion: String? = null,
        val installerPackage: String? = null
    )

    /**
     * Values that the services' toggle gives (the OAuth services it enables), null when none was given.
     */
    class ServiceConfig(private val values: String? = null) {
        fun getValues(): String? = values
    }

    data class DebugConfig(
        val encryptionDebugMode: Boolean = false,
        val webDebugMode: Boolean = false,
        val logger: Logger? = null
    )

    class ExecutorConfig(val executor: ExecutorService)

    interface ExecutorProvider {
        fun lowPriority(): ExecutorService

        fun newNamedExecutor(
            threadName: String,
            priorityValue: Int = Thread.NORM_PRIORITY,
            keepAliveTimeMs: Long = 0L
        ): ExecutorService

        fun computation(): ExecutorService
    }

    class Builder(private val application: Application) {
        private var appInfo: AppInfo? = null
        private var executorProvider: ExecutorProvider? = null
        private var serviceConfig = ServiceConfig()
        private var isExternalAuthMode = false
        private var isFeatureEnabled = true
        private var isHostSyncDisabled = false
        private var isCrashHandlerDisabled = false

        fun setAppInfo(appInfo: AppInfo) = apply { this.appInfo = appInfo }

        fun setExecutorProvider(executorProvider: ExecutorProvider) = apply { this.executorProvider = executorProvider }

        fun setExternalAuthMode(isExternalAuthMode: Boolean) = apply { this.isExternalAuthMode = isExternalAuthMode }

        fun build(): SuperappConfig = SuperappConfig(
            application = application,
            appInfo = checkNotNull(appInfo) { "setAppInfo was not called" },
            serviceConfig = serviceConfig,
            debugConfig = DebugConfig(),
            storageDir = File(application.filesDir, "superapp"),
            isFeatureEnabled = isFeatureEnabled,
            executorProvider = checkNotNull(executorProvider) { "setExecutorProvider was not called" },
            isExternalAuthMode = isExternalAuthMode,
            isHostSyncDisabled = isHostSyncDisabled,
            isCrashHandlerDisabled = isCrashHandlerDisabled
        )
    }
}
