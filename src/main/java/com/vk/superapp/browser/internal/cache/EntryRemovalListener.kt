package com.vk.superapp.browser.internal.cache

/**
 * Called for each entry that leaves the cache; by default its web view is destroyed.
 */
open class EntryRemovalListener {
    open fun onRemoved(appId: Long, removedEntry: AppsCacheEntry) {
        removedEntry.webView?.destroy()
    }
}
