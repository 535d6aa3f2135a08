package com.vk.superapp.browser.internal.utils.analytics

import com.vk.superapp.core.utils.WebLogger

/**
 * A mini app's events (a dialog shown, allowed, denied), written to the kit's log with the app's id.
 */
class VkAppsAnalytics(private val appId: Long) {

    fun trackEvent(event: String, action: String?) = WebLogger.logInfo("app $appId: $event ${action.orEmpty()}")

    fun logEvent(event: String, action: String?) = trackEvent(event, action)

    fun trackBridgeEvent(method: String, action: String?) = trackEvent(method, action)

    // The app's shortcut was pinned ([fromSuggestion]: through the suggestion's dialog), or its dialog confirmed.
    fun trackShortcutAdded(fromSuggestion: Boolean) = trackEvent("shortcut_added", if (fromSuggestion) "suggestion" else "bridge")

    fun trackAddShortcutConfirm() = trackEvent("add_shortcut", "confirm")
}
