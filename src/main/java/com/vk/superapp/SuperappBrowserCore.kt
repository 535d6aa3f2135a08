/*
 * A process-wide holder of the SuperappConfig supplied to init. init also sets up preferences,
 * encrypted preferences, web debug mode, loggers and app lifecycle tracking. Most getters read
 * settings and throw UninitializedPropertyAccessException if called before init. Lazy values keep
 * whatever they computed on first access.
 */
package com.vk.superapp

import android.app.Application
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.vk.core.preference.Preference
import com.vk.core.preference.crypto.EncryptedPreference
import com.vk.core.preference.crypto.EncryptedPreferencesHelper
import com.vk.core.util.ContextUtils
import com.vk.lifecycle.AppLifecycleDispatcher
import com.vk.superapp.browser.internal.cache.AppsCacheInMemoryManager
import com.vk.superapp.browser.internal.cache.contract.AppsCacheManager
import com.vk.superapp.browser.internal.utils.WebDebugHelper
import com.vk.superapp.core.SuperappConfig
import com.vk.superapp.core.utils.WebLogger
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ExecutorService

public object SuperappBrowserCore {

    private lateinit var settings: SuperappConfig

    /**
     * Computed once. If it is read before init it returns false, and it stays false after init.
     */
    public val isGoogleServicesAvailable: Boolean by lazy {
        if (::settings.isInitialized) {
            GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(settings.application) == ConnectionResult.SUCCESS
        } else {
            false
        }
    }

    /**
     * Reading this before init throws. Once read, it stays bound to the first config's executor.
     */
    internal val executor: ExecutorService by lazy {
        settings.executorConfig.executor
    }

    public val isAppInForeground: Boolean
        get() = AppLifecycleDispatcher.isInForeground

    /**
     * Needs no config, so it works before init.
     */
    public val cacheManager: AppsCacheManager by lazy {
        AppsCacheInMemoryManager()
    }

    public val appInfo: SuperappConfig.AppInfo
        get() = settings.appInfo

    public val application: Application
        get() = settings.application

    public val serviceConfig: SuperappConfig.ServiceConfig
        get() = settings.serviceConfig

    /**
     * The true flag makes RxJava interrupt a worker's running thread when its task is disposed.
     */
    public val computationScheduler: Scheduler by lazy {
        Schedulers.from(executor, true)
    }

    @JvmStatic
    public fun init(context: Context, settings: SuperappConfig) {
        // Assigned first because the steps below read debugConfig and executor through it.
        this.settings = settings
        Preference.initialize(settings.application)
        Preference.setContextInfo(ContextUtils.getContextInfo(settings.application))
        EncryptedPreferencesHelper.setDebugMode(debugConfig.encryptionDebugMode)
        // This is the first use of executor, which fixes the lazy value to this config.
        EncryptedPreferencesHelper.initialize(context, executor)
        EncryptedPreference.initialize(
            context,
            executor,
            false
        )

        debugConfig.let {
            WebDebugHelper.setDebugMode(it.webDebugMode)
            // A logger is added only when the config provides one.
            it.logger?.also(WebLogger::addLogger)
        }

        // Throws ClassCastException if the application context is not an Application.
        AppLifecycleDispatcher.initialize(context.applicationContext as Application)
    }

    public val executorService: ExecutorService
        get() = executor

    public val debugConfig: SuperappConfig.DebugConfig
        get() = settings.debugConfig

    public val storageDir: File
        get() = settings.storageDir

    /**
     * An exact, case-sensitive match on the configured app name.
     */
    public val isVkClient: Boolean
        get() = appInfo.appName == "vkclient"

    public val isFeatureEnabled: Boolean
        get() = settings.isFeatureEnabled
}
