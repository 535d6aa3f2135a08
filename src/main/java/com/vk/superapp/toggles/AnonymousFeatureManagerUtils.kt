/*
 * Keeps the anonymous feature manager in step with login state. The first updateFeatures call in
 * the process sets a companion-level flag shared by all instances and schedules a background job.
 * That job builds a config from the state's enabled features and update interval, initializes the
 * manager, then applies login or logout. Later calls skip initialization and only set the
 * logged-in flag.
 */
package com.vk.superapp.toggles

import android.content.Context
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.SuperappConfig
import com.vk.toggle.anonymous.AnonymousFeatureManager
import java.util.concurrent.atomic.AtomicBoolean

internal class AnonymousFeatureManagerUtils(private val context: Context, private val executorProvider: SuperappConfig.ExecutorProvider) {

    fun updateFeatures(state: FeatureUpdateState) {
        val featureManger = state.config.featureManager

        // compareAndSet lets exactly one caller, across threads and instances, schedule
        // initialization; nothing here resets the flag.
        if (initialized.compareAndSet(false, true)) {
            scheduleUpdate(state, this, featureManger)
        } else if (state.isLogout) {
            featureManger.setLoggedIn(false)
        } else if (state.isLogin) {
            // The auth bridge is asked for the real status rather than assuming true.
            val isLoggedIn = SuperappBridges.auth().isLoggedIn()
            featureManger.setLoggedIn(isLoggedIn)
        }
    }

    companion object {
        private val initialized = AtomicBoolean(false)

        private fun applyConfig(
            configFactory: FeatureConfigFactory,
            featureManager: AnonymousFeatureManager,
            utils: AnonymousFeatureManagerUtils,
            updateSourceConfig: FeatureUpdateState
        ) {
            val config = configFactory.create(
                lazy { utils.context },
                featureManager
            )
            // Initialization happens before the login flag is set within this job.
            featureManager.initialize(config)

            if (updateSourceConfig.isLogout) {
                featureManager.setLoggedIn(false)
            } else if (updateSourceConfig.isLogin) {
                val isLoggedIn = SuperappBridges.auth().isLoggedIn()
                featureManager.setLoggedIn(isLoggedIn)
            }
        }

        private fun scheduleUpdate(updateSourceConfig: FeatureUpdateState, utils: AnonymousFeatureManagerUtils, featureManager: AnonymousFeatureManager) {
            val configFactory = FeatureConfigFactory(enabledFeaturesSet = updateSourceConfig.config.enabledFeatures, minUpdateIntervalMs = updateSourceConfig.config.updateInterval) { AnonymousFeatureMangerUpdateSource() }

            // The config build and initialization run on the background executor, so
            // updateFeatures returns immediately.
            utils.executorProvider.getBackgroundExecutor().execute {
                applyConfig(configFactory, featureManager, utils, updateSourceConfig)
            }
        }
    }
}
