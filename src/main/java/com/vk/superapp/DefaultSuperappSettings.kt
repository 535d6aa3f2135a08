package com.vk.superapp

import com.vk.superapp.core.SuperappConfig

/**
 * The settings a kit starts with: host sync and the crash handler on, the kit's logs and dev tools
 * off, no anonymous toggles asked for.
 */
internal object DefaultSuperappSettings {
    fun create(): SuperappConfig.Settings = SuperappConfig.Settings(
        isHostSyncDisabled = false,
        isCrashHandlerDisabled = false,
        isSuperappkitLogsEnabled = false,
        debugSettings = SuperappConfig.DebugSettings(),
        anonymousFeatureSettings = SuperappConfig.AnonymousFeatureSettings()
    )
}
