package com.vk.superapp.core.api

import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.VKApiManager

/**
 * Where the kit's API manager comes from: one the host made, or one made once from a config.
 */
sealed class ApiManagerProvider {
    abstract fun getApiManager(): VKApiManager

    class FromManager(private val manager: () -> VKApiManager) : ApiManagerProvider() {
        override fun getApiManager(): VKApiManager = manager()
    }

    /** The manager is made on first use from [config], then [setup] runs on it. */
    class FromConfig(
        private val config: () -> VKApiConfig,
        private val setup: (VKApiManager) -> Unit
    ) : ApiManagerProvider() {
        private val manager by lazy { VKApiManager(config()).also(setup) }

        override fun getApiManager(): VKApiManager = manager
    }
}
