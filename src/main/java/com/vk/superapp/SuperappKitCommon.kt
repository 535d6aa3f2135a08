package com.vk.superapp

import com.vk.superapp.core.SuperappConfig

/**
 * The common start of the kit: the browser core (preferences, executors, logging) and the DI graph.
 */
object SuperappKitCommon {

    @Volatile
    private var config: SuperappConfig? = null

    @JvmStatic
    @Synchronized
    fun init(config: SuperappConfig) {
        SuperappBrowserCore.init(config.application, config)
        SDKDependencyGraphInitialization(config.application).initDependencies()
        this.config = config
    }

    @JvmStatic
    fun isInitialized(): Boolean = config != null

    @JvmStatic
    fun getConfig(): SuperappConfig = checkNotNull(config) { "SuperappKitCommon is not initialized" }
}
