/*
 * Starts the superapp kit once per process and then sends API requests through it. The init
 * overloads fill in defaults step by step: init supplies the default router, screen and UI
 * bridges, and initWithBridges adds external bridges from BridgesBuilder. initWithExternalBridges
 * does the real work under a lock on the object. It registers everything with SuperappKitCommon,
 * links API hosts, and starts the auth library, feature toggles, logging, session stats and the
 * crash handler. execute and enqueue take the API manager from SuperappKitCommon's config, so they
 * belong after init.
 */
package com.vk.superapp

import android.annotation.SuppressLint
import android.app.Application
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.ApiCallback
import com.vk.api.sdk.ApiHost
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.oauth.PermissionRequestArgs
import com.vk.superapp.advertisement.bridges.DefaultSuperappAdBridge
import com.vk.superapp.analytics.AnalyticsConfig
import com.vk.superapp.analytics.MyTrackerAnalytics
import com.vk.superapp.analytics.StubSuperappAnalyticsBridge
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.host.HostManager
import com.vk.superapp.bridges.AdBridge
import com.vk.superapp.bridges.BrowserLauncher
import com.vk.superapp.bridges.ClipboardBridge
import com.vk.superapp.bridges.DefaultBrowserLauncher
import com.vk.superapp.bridges.DefaultClipboardBridge
import com.vk.superapp.bridges.DefaultImageBridge
import com.vk.superapp.bridges.DefaultLocationBridge
import com.vk.superapp.bridges.DefaultPermissionsBridge
import com.vk.superapp.bridges.DefaultPurchasesBridgeHolder
import com.vk.superapp.bridges.DefaultPushBridge
import com.vk.superapp.bridges.DefaultSessionBridge
import com.vk.superapp.bridges.DefaultShareBridge
import com.vk.superapp.bridges.DefaultSuperappPurchasesBridge
import com.vk.superapp.bridges.DefaultSuperappScreenBridge
import com.vk.superapp.bridges.DefaultSuperappUiBridge
import com.vk.superapp.bridges.EmptyAdBridge
import com.vk.superapp.bridges.ImageBridge
import com.vk.superapp.bridges.KeyValueBridge
import com.vk.superapp.bridges.LocationBridge
import com.vk.superapp.bridges.PermissionResult
import com.vk.superapp.bridges.PermissionsBridge
import com.vk.superapp.bridges.PurchasesBridgeHolder
import com.vk.superapp.bridges.PushBridge
import com.vk.superapp.bridges.SessionBridge
import com.vk.superapp.bridges.ShareBridge
import com.vk.superapp.bridges.SuperappAnalyticsBridge
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.SuperappPurchasesBridge
import com.vk.superapp.bridges.internal.DefaultInternalBridge
import com.vk.superapp.bridges.internal.InternalBridge
import com.vk.superapp.browser.ui.router.DefaultSuperappRouter
import com.vk.superapp.core.SuperappConfig
import com.vk.superapp.core.utils.SimpleExecutorService
import com.vk.superapp.core.utils.WebLogger
import com.vk.superapp.exception.SuperappkitUncaughtExceptionHandler
import com.vk.superapp.logs.SuperappLogger
import com.vk.superapp.perf.time.SuperAppKitPerformanceRouter
import com.vk.superapp.stats.SuperappSessionStat
import com.vk.superapp.toggles.AnonymousFeatureManagerUtils
import com.vk.superapp.toggles.FeatureUpdateState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.ExecutorService

object SuperappKit {

    /**
     * Picks the analytics backend by checking three cases in order. If analytics is disabled, it
     * returns the stub even when a MyTracker ID is set. If an ID is set, it returns MyTracker, or
     * the stub when that constructor throws. With neither, it throws IllegalStateException.
     * BridgesBuilder calls this while it is being constructed, so the exception surfaces before
     * any init step runs.
     */
    private fun createAnalyticsBridge(analyticsConfig: AnalyticsConfig): SuperappAnalyticsBridge {
        return when {
            analyticsConfig.isAnalyticsDisabled -> {
                StubSuperappAnalyticsBridge
            }
            analyticsConfig.myTrackerId != null -> {
                runCatching {
                    MyTrackerAnalytics(analyticsConfig)
                }.getOrNull() ?: StubSuperappAnalyticsBridge
            }
            else -> {
                throw IllegalStateException(
                    "You should either provide MyTracker ID or disable analytics via " +
                            "disableMyTrackerAnalytics()"
                )
            }
        }
    }

    /**
     * For hosts that need no custom UI bridges; it fills in the default router, screen bridge and
     * UI bridge.
     */
    @JvmStatic
    fun init(config: SuperappKitConfig) {
        initWithBridges(
            config = config,
            bridges = SuperappKitCommon.Bridges(
                DefaultSuperappRouter(),
                DefaultSuperappScreenBridge(),
                DefaultSuperappUiBridge
            )
        )
    }

    /**
     * Builds the external bridges from the config before initialization starts, so a bad analytics
     * config fails here.
     */
    @JvmStatic
    fun initWithBridges(
        config: SuperappKitConfig,
        bridges: SuperappKitCommon.Bridges
    ) {
        initWithExternalBridges(
            config = config,
            bridges = bridges,
            externalBridges = BridgesBuilder(config).build()
        )
    }

    @JvmStatic
    fun initWithExternalBridges(
        config: SuperappKitConfig,
        bridges: SuperappKitCommon.Bridges,
        externalBridges: SuperappKitCommon.ExternalBridges
    ) {
        // A second call fails fast with IllegalStateException. The re-check inside the lock covers
        // two threads that pass this line together; the later one only logs a warning.
        check(!isInitialized()) { "SuperappKit was already initialized!" }

        synchronized(SuperappKit) {
            if (!isInitialized()) {
                // Time tracking is best effort: any failure is swallowed so it cannot stop init.
                // The matching end call comes after the auth, logging and stats setup.
                runCatching {
                    SuperAppKitPerformanceRouter
                        .initTimeTracker()
                        .begin()
                }
                // Registration comes first, and isInitialized delegates to SuperappKitCommon,
                // which both the outer check and the inner re-check consult.
                SuperappKitCommon.init(
                    config.superappConfig,
                    bridges,
                    externalBridges
                )

                HostManager.apply {
                    attach(ApiHost.a(), SuperappApiCore::setVKHostInternal)
                }

                SuperappApiCore.apply {
                    // With host sync on, host changes in SuperappApiCore are forwarded to
                    // HostManager.setHost, and SuperappStartup.run is called at the end of init.
                    // Both are skipped when isHostSyncDisabled is set.
                    if (!config.superappConfig.isHostSyncDisabled) {
                        addHostChangeListener(HostManager::setHost)
                    }
                }

                VkClientAuthLib.init(config.clientAuthLibConfig)
                val anonymousFeatureSettings = config.superappConfig.anonymousFeatureSettings
                // Used only by the provider given to AnonymousFeatureManagerUtils, which ignores
                // thread name, priority and keep-alive. It is separate from
                // config.superappConfig.executorProvider.
                val executor = SimpleExecutorService()

                AnonymousFeatureManagerUtils(
                    config.superappConfig.application,
                    // Every executor request is served by the same instance
                    object : SuperappConfig.ExecutorProvider {
                        override fun getDefaultExecutor(): ExecutorService = executor

                        override fun createExecutor(
                            threadName: String,
                            priorityValue: Int,
                            keepAliveTimeMs: Long
                        ): ExecutorService = executor

                        override fun getBackgroundExecutor(): ExecutorService = executor
                    }
                ).updateFeatures(
                    FeatureUpdateState(
                        anonymousFeatureSettings,
                        false
                    )
                )

                // The logged-in flag is read from the auth bridge on the config's background
                // executor, so init does not wait for it.
                config.superappConfig.executorProvider.getBackgroundExecutor().execute {
                    config.superappConfig.anonymousFeatureSettings.featureManager.setLoggedIn(
                        SuperappBridges.getAuthBridge().isLoggedIn()
                    )
                }
                // The auth config's context must be an Application. It is cast here and again for
                // the time tracker's end call, and a different Context would throw
                // ClassCastException here, outside any runCatching.
                config.clientAuthLibConfig.context.apply {
                    SuperappLogger.init(
                        this as Application,
                        config.superappConfig.appInfo.appId,
                        config.superappConfig.appInfo.appVersion,
                        config.superappConfig.isSuperappkitLogsEnabled,
                        config.superappConfig.debugSettings.allowedLogTag
                    )
                    SuperappSessionStat.startSessionAsync(
                        this,
                        config.superappConfig.appInfo
                    )
                    // Unless disabled, this replaces the process-wide default uncaught exception
                    // handler; any failure while building or installing it is ignored.
                    if (!config.superappConfig.isCrashHandlerDisabled) {
                        runCatching {
                            Thread.setDefaultUncaughtExceptionHandler(
                                SuperappkitUncaughtExceptionHandler(
                                    PermissionRequestArgs.fromContext(this)
                                )
                            )
                        }
                    }
                }

                runCatching {
                    SuperAppKitPerformanceRouter
                        .initTimeTracker()
                        .end(config.clientAuthLibConfig.context as Application)
                }

                if (!config.superappConfig.isHostSyncDisabled) {
                    SuperappStartup.run()
                }
            } else {
                WebLogger.logWarning("SuperappKit was already initialized!")
            }
        }
    }

    @JvmStatic
    fun isInitialized() = SuperappKitCommon.isInitialized()

    /**
     * Runs execute on the RxJava IO scheduler and reports on the Android main thread. A Throwable
     * that is not an Exception is wrapped, so fail always receives an Exception, and a null
     * callback leaves the result unused. The Disposable is not kept, which is what the suppressed
     * lint check flags.
     */
    @SuppressLint("CheckResult")
    fun <T : Any> enqueue(request: com.vk.api.sdk.internal.ApiCommand<T>, callback: ApiCallback<in T>?) {
        Observable.fromCallable { execute(request) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                /* onNext = */ { callback?.success(it) },
                /* onError = */{ callback?.fail(it as? Exception ?: Exception(it)) }
            )
    }

    /**
     * Blocks the calling thread and lets the listed exceptions reach the caller. The manager comes
     * from SuperappKitCommon's config, so it is meant for use after init.
     */
    @Throws(VKApiException::class, IOException::class, InterruptedException::class)
    fun <T> execute(request: com.vk.api.sdk.internal.ApiCommand<T>): T =
        request.execute(SuperappKitCommon.getConfig().apiProvider.getApiManager())

    /**
     * Holds one default implementation per external bridge. build passes them positionally to
     * ExternalBridges, so argument order must match that constructor.
     */
    class BridgesBuilder(config: SuperappKitConfig) {

        private var sessionBridge: SessionBridge = DefaultSessionBridge()
        private var locationBridge: LocationBridge = DefaultLocationBridge()
        private var permissionsBridge: PermissionsBridge = DefaultPermissionsBridge()
        private var shareBridge: ShareBridge = DefaultShareBridge()
        private val analyticsBridge: SuperappAnalyticsBridge =
            createAnalyticsBridge(config.analyticsConfig)
        private var internalBridge: InternalBridge = DefaultInternalBridge()
        private var geoBridge: BrowserLauncher = DefaultBrowserLauncher()
        private var imageBridge: ImageBridge = DefaultImageBridge()
        private var purchasesBridge: SuperappPurchasesBridge = DefaultSuperappPurchasesBridge()
        private var navigationBridge: PurchasesBridgeHolder = DefaultPurchasesBridgeHolder()
        // If constructing the default ad bridge throws, EmptyAdBridge is used so building the
        // bridges does not fail on ads.
        private var adBridge: AdBridge = runCatching {
            DefaultSuperappAdBridge()
        }.getOrNull() ?: EmptyAdBridge()
        private var clipboardBridge: ClipboardBridge = DefaultClipboardBridge()
        private var pushBridge: PushBridge = DefaultPushBridge()
        private var keyValueBridge: KeyValueBridge = PermissionResult()

        private var userAgent: String = ""

        // Hands the user agent to the location bridge before packaging, so each build call sets it
        // again on the same instance.
        fun build(): SuperappKitCommon.ExternalBridges {
            locationBridge.setUserAgent(userAgent)
            return SuperappKitCommon.ExternalBridges(
                sessionBridge,
                locationBridge,
                permissionsBridge,
                shareBridge,
                analyticsBridge,
                internalBridge,
                geoBridge,
                navigationBridge,
                imageBridge,
                adBridge,
                clipboardBridge,
                pushBridge,
                purchasesBridge,
                keyValueBridge,
            )
        }
    }
}
