/*
 * Pairs a mutable, nullable pending shortcut id with the ShortcutSource it came from.
 */
package com.vk.superapp.browser.internal.ui.shortcats

data class ShortcutPendingData(var pendingIdForShortcut: String?, val source: ShortcutSource) {

    enum class ShortcutSource {
        BRIDGE,
        ACTION_MENU,
        REQUEST
    }
}
