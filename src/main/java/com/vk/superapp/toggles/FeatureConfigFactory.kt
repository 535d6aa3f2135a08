package com.vk.superapp.toggles

import android.content.Context
import com.vk.toggle.FeatureToggles.FeatureUpdateSource
import com.vk.toggle.anonymous.AnonymousFeatureManager

/**
 * Makes the anonymous toggles' config: the keys asked for, the least time between fetches and the
 * source, made anew for each config.
 */
internal class FeatureConfigFactory(
    private val enabledFeaturesSet: Set<String>,
    private val minUpdateIntervalMs: Long,
    private val updateSource: () -> FeatureUpdateSource
) {
    fun create(context: Lazy<Context>, featureManager: AnonymousFeatureManager): AnonymousFeatureManager.Config =
        AnonymousFeatureManager.Config(context, enabledFeaturesSet, minUpdateIntervalMs, updateSource())
}

/** The settings a toggle update runs with, and whether it follows a sign-in or a sign-out. */
internal class FeatureUpdateState(
    val config: com.vk.superapp.core.SuperappConfig.AnonymousFeatureSettings,
    val isLogin: Boolean,
    val isLogout: Boolean = false
)
