package com.vk.superapp.browser.internal.cache

import android.util.LruCache

/**
 * Holds at most [size] entries; the least recently used one is evicted first. Each entry that
 * leaves (evicted, replaced or removed) goes to [listener].
 */
internal class LruEntryCache(size: Int, private val listener: EntryRemovalListener) {

    private val cache = object : LruCache<Long, AppsCacheEntry>(size) {
        override fun entryRemoved(evicted: Boolean, key: Long, oldValue: AppsCacheEntry, newValue: AppsCacheEntry?) {
            if (oldValue !== newValue) listener.onRemoved(key, oldValue)
        }
    }

    fun put(appId: Long, entry: AppsCacheEntry): AppsCacheEntry? = cache.put(appId, entry)

    fun get(appId: Long): AppsCacheEntry? = cache.get(appId)

    fun remove(appId: Long): AppsCacheEntry? = cache.remove(appId)
}
