/*
 * Starts the kit within the process. The short init brings up the browser core, resumed-activity
 * tracking and the dependency graph. The full init runs the short one and then adds the shared API
 * manager, the kit's API and the host's bridges. Both inits lock the same object. The config is
 * stored only after the short init's steps, and isInitialized and getConfig both read it.
 */
package com.vk.superapp

import com.vk.superapp.api.contract.DefaultSuperappApi
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.bridges.AdBridge
import com.vk.superapp.bridges.BrowserLauncher
import com.vk.superapp.bridges.ClipboardBridge
import com.vk.superapp.bridges.ImageBridge
import com.vk.superapp.bridges.KeyValueBridge
import com.vk.superapp.bridges.LocationBridge
import com.vk.superapp.bridges.PermissionsBridge
import com.vk.superapp.bridges.PurchasesBridgeHolder
import com.vk.superapp.bridges.PushBridge
import com.vk.superapp.bridges.ResumedActivity
import com.vk.superapp.bridges.SessionBridge
import com.vk.superapp.bridges.ShareBridge
import com.vk.superapp.bridges.SuperappAnalyticsBridge
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.SuperappPurchasesBridge
import com.vk.superapp.bridges.SuperappScreenBridge
import com.vk.superapp.bridges.SuperappUiBridge
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.bridges.internal.InternalBridge
import com.vk.superapp.core.SuperappConfig

/**
 * The common start of the kit: the browser core (preferences, executors, logging) and the DI graph.
 */
object SuperappKitCommon {

    /**
     * Null until the short init has run its steps; getConfig throws IllegalStateException while it
     * is null.
     */
    @Volatile
    private var config: SuperappConfig? = null

    @JvmStatic
    @Synchronized
    fun init(config: SuperappConfig) {
        // The browser core and activity tracking come up before the dependency graph is built from
        // the same application.
        SuperappBrowserCore.init(config.application, config)
        ResumedActivity.track(config.application)
        SDKDependencyGraphInitialization(config.application).initDependencies()
        this.config = config
    }

    /** The host's screens and dialogs. */
    class Bridges(
        val uiRouter: SuperappUiRouterBridge,
        val screen: SuperappScreenBridge,
        val ui: SuperappUiBridge
    )

    /** The bridges to the host's services, in the order SuperappKit.BridgesBuilder hands them. */
    class ExternalBridges(
        val session: SessionBridge,
        val location: LocationBridge,
        val permissions: PermissionsBridge,
        val share: ShareBridge,
        val analytics: SuperappAnalyticsBridge,
        val internal: InternalBridge,
        val browserLauncher: BrowserLauncher,
        val purchasesHolder: PurchasesBridgeHolder,
        val image: ImageBridge,
        val ad: AdBridge,
        val clipboard: ClipboardBridge,
        val push: PushBridge,
        val purchases: SuperappPurchasesBridge,
        val keyValue: KeyValueBridge
    )

    /** The kit's start: the common start, the API manager that the calls share and the kit's API, then the bridges. */
    @JvmStatic
    @Synchronized
    fun init(config: SuperappConfig, bridges: Bridges, externalBridges: ExternalBridges) {
        /**
         * The nested call takes the same monitor again, which the JVM allows. isInitialized
         * already returns true once it returns, before the API manager and bridges below are set.
         */
        init(config)
        /**
         * The API manager is set before DefaultSuperappApi is made and before the bridges are
         * passed on.
         */
        SuperappApiCore.apiManager = config.apiProvider.getApiManager()
        SuperappBridges.superappApi = DefaultSuperappApi()
        SuperappBridges.init(bridges, externalBridges)
    }

    @JvmStatic
    fun isInitialized(): Boolean = config != null

    @JvmStatic
    fun getConfig(): SuperappConfig = checkNotNull(config) { "SuperappKitCommon is not initialized" }
}
