/*
 * Holds the host's settings for the mini-app kit, built once through Builder. Builder requires app
 * info and an executor provider and fills every other value from its own defaults or from a
 * Settings object. The shared executor is taken lazily from the provider's lowPriority() on first
 * access, and the API manager comes through an ApiManagerProvider. The nested classes are plain
 * value holders, except ExecutorProvider, whose default methods forward to each other in pairs.
 */
package com.vk.superapp.core

import android.app.Application
import com.vk.api.sdk.utils.log.Logger
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.core.api.ApiManagerProvider
import com.vk.toggle.anonymous.AnonymousFeatureManager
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
    val isCrashHandlerDisabled: Boolean,
    val isSuperappkitLogsEnabled: Boolean,
    val debugSettings: DebugSettings,
    val anonymousFeatureSettings: AnonymousFeatureSettings,
    val apiProvider: ApiManagerProvider
) {

    /**
     * The one shared executor that the browser core runs its work on.
     */
    val executorConfig: ExecutorConfig by lazy { ExecutorConfig(executorProvider.lowPriority()) }

    /**
     * Only the name, id and version are required; the build version and installer package default
     * to null.
     */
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

    /**
     * By default both debug modes are off and no logger is set.
     */
    data class DebugConfig(
        val encryptionDebugMode: Boolean = false,
        val webDebugMode: Boolean = false,
        val logger: Logger? = null
    )

    class ExecutorConfig(val executor: ExecutorService)

    /** What the host may switch on for debugging: the log tag let through and the dev tools. */
    data class DebugSettings(val allowedLogTag: String? = null, val isDevToolsEnabled: Boolean = false)

    /** The anonymous (signed-out) toggles: their manager, the keys asked for and how often. */
    class AnonymousFeatureSettings(
        val featureManager: AnonymousFeatureManager = AnonymousFeatureManager(),
        val enabledFeatures: Set<String> = emptySet(),
        val updateInterval: Long = 0L
    )

    /** The defaults a host starts from (see DefaultSuperappSettings). */
    class Settings(
        val isHostSyncDisabled: Boolean,
        val isCrashHandlerDisabled: Boolean,
        val isSuperappkitLogsEnabled: Boolean,
        val debugSettings: DebugSettings,
        val anonymousFeatureSettings: AnonymousFeatureSettings
    )

    /**
     * The executors; the kit's code asks under two sets of names, each standing for the other, so an
     * implementation overrides one set.
     */
    interface ExecutorProvider {
        /**
         * Each default here calls its partner: lowPriority with getDefaultExecutor,
         * newNamedExecutor with createExecutor, and computation with getBackgroundExecutor. An
         * implementation must override at least one method of each pair it uses, or the calls
         * bounce between the two until a StackOverflowError.
         */
        fun lowPriority(): ExecutorService = getDefaultExecutor()

        /**
         * Only this name has defaults, normal thread priority and zero keep-alive, and it passes
         * them unchanged to createExecutor.
         */
        fun newNamedExecutor(
            threadName: String,
            priorityValue: Int = Thread.NORM_PRIORITY,
            keepAliveTimeMs: Long = 0L
        ): ExecutorService = createExecutor(threadName, priorityValue, keepAliveTimeMs)

        fun computation(): ExecutorService = getBackgroundExecutor()

        fun getDefaultExecutor(): ExecutorService = lowPriority()

        fun createExecutor(threadName: String, priorityValue: Int, keepAliveTimeMs: Long): ExecutorService =
            newNamedExecutor(threadName, priorityValue, keepAliveTimeMs)

        fun getBackgroundExecutor(): ExecutorService = computation()
    }

    /**
     * Each setter returns the builder for chaining, and a later call overwrites an earlier one.
     * Nothing is read until build().
     */
    class Builder(private val application: Application) {
        /**
         * This field and executorProvider have no default, so build() throws IllegalStateException
         * if either is still null.
         */
        private var appInfo: AppInfo? = null
        private var executorProvider: ExecutorProvider? = null
        private var serviceConfig = ServiceConfig()
        private var isExternalAuthMode = false
        private var isFeatureEnabled = true
        private var isHostSyncDisabled = false
        private var isCrashHandlerDisabled = false
        private var isSuperappkitLogsEnabled = false
        private var debugSettings = DebugSettings()
        private var anonymousFeatureSettings = AnonymousFeatureSettings()
        /**
         * If this stays null, build() falls back to the manager held by SuperappApiCore.
         */
        private var apiProvider: ApiManagerProvider? = null

        fun setAppInfo(appInfo: AppInfo) = apply { this.appInfo = appInfo }

        fun setExecutorProvider(executorProvider: ExecutorProvider) = apply { this.executorProvider = executorProvider }

        fun setExternalAuthMode(isExternalAuthMode: Boolean) = apply { this.isExternalAuthMode = isExternalAuthMode }

        /**
         * Overwrites exactly the five fields that a Settings holds. App info, executors, auth mode
         * and the API provider are untouched, so this may be called before or after their setters.
         */
        fun setDefaultSettings(settings: Settings) = apply {
            isHostSyncDisabled = settings.isHostSyncDisabled
            isCrashHandlerDisabled = settings.isCrashHandlerDisabled
            isSuperappkitLogsEnabled = settings.isSuperappkitLogsEnabled
            debugSettings = settings.debugSettings
            anonymousFeatureSettings = settings.anonymousFeatureSettings
        }

        fun setApiManagerProvider(provider: ApiManagerProvider) = apply { apiProvider = provider }

        /**
         * Each call makes a new config from the fields as they are at that moment. The storage
         * directory is always the superapp folder under the app's files dir. The default API
         * provider reads SuperappApiCore.apiManager on every getApiManager() call, not once here.
         */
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
            isCrashHandlerDisabled = isCrashHandlerDisabled,
            isSuperappkitLogsEnabled = isSuperappkitLogsEnabled,
            debugSettings = debugSettings,
            anonymousFeatureSettings = anonymousFeatureSettings,
            apiProvider = apiProvider ?: ApiManagerProvider.FromManager { SuperappApiCore.apiManager }
        )
    }
}
