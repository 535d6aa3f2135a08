package com.vk.superapp.browser.internal.cache.contract

import com.vk.superapp.browser.internal.cache.AppsCacheEntry

/**
 * Keeps the web views of recently opened mini-apps, by app id, while they are held.
 */
interface AppsCacheManager {
    fun put(appId: Long, entry: AppsCacheEntry): AppsCacheEntry?
    fun acquire(appId: Long)
    fun release(appId: Long)
    fun get(appId: Long): AppsCacheEntry?
    fun remove(appId: Long): AppsCacheEntry?
}
