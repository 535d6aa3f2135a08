/*
 * Keeps at most two app cache entries in an LRU cache and ties each entry's lifetime to a per-app
 * acquire/release count. An acquire raises the count and cancels any timed removal. The release
 * that brings the count to zero tears down the entry's controller and web view hooks, runs
 * removals that eviction deferred, and posts a main-looper message that removes the entry fifteen
 * minutes later. Evictions from the LRU cache pass through the listener, which holds them back
 * while the app is in use.
 */
package com.vk.superapp.browser.internal.cache

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.vk.superapp.browser.internal.cache.contract.AppsCacheManager
import java.util.concurrent.TimeUnit

internal class AppsCacheInMemoryManager : AppsCacheManager {

    private val appsRemoveWebViewListener: EntryRemovalListener = object : EntryRemovalListener() {
        override fun onRemoved(appId: Long, removedEntry: AppsCacheEntry) {
            // Bundles the base removal with cancelling the timed removal, so a deferred eviction
            // and an immediate one end the same way.
            val removeEntryCommand = {
                super.onRemoved(appId, removedEntry)
                cancelRelease(appId)
            }

            // While the app is still in use, removal waits for its last release
            if (appId.isInUse()) {
                // A linked set keeps callbacks in eviction order, and each lambda is a distinct
                // object, so repeated evictions of one id all queue.
                pendingCallbacks.getOrPut(appId) { linkedSetOf() }.add(removeEntryCommand)
            } else {
                removeEntryCommand()
            }
        }
    }
    private val cache = LruEntryCache(CACHE_SIZE, listener = appsRemoveWebViewListener)
    private val cacheTimeoutMillis = TimeUnit.MINUTES.toMillis(CACHE_TIMEOUT_MINUTES)
    /**
     * Per app id, acquires minus releases, kept at zero or above; ids never acquired read as not
     * in use.
     */
    private val activeCounts = HashMap<Long, Int>(CACHE_SIZE)
    private val pendingCallbacks = HashMap<Long, MutableCollection<() -> Unit>>()
    // Handler matches a message's obj by identity, so each app id keeps one boxed token.
    private val removeTokens = HashMap<Long, Any>()

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // A message whose obj is not a Long is ignored.
                MESSAGE_WHAT_REMOVE -> remove(msg.obj as? Long ?: return)
            }
        }
    }

    override fun put(appId: Long, entry: AppsCacheEntry) = cache.put(appId, entry)

    override fun acquire(appId: Long) {
        activeCounts[appId] = (activeCounts[appId] ?: 0) + 1
        handler.removeMessages(MESSAGE_WHAT_REMOVE, token(appId))
    }

    override fun release(appId: Long) {
        // An id never acquired counts as 1 here, so its first release yields 0 instead of -1. For
        // example, count 2 becomes 1 and nothing else runs, while count 1 becomes 0 and the
        // teardown below runs.
        activeCounts[appId] = (activeCounts[appId] ?: 1).minus(1).coerceAtLeast(0)
        if ((activeCounts[appId] ?: 0) <= 0) {
            get(appId)?.also {
                it.state.controller.release()
                it.webView?.webChromeClient = null
                // JavaScript is switched off three seconds later, but only if no acquire has
                // happened in between.
                it.webView?.postDelayed(
                    { if (!appId.isInUse()) it.webView?.settings?.javaScriptEnabled = false },
                    TimeUnit.SECONDS.toMillis(3)
                )
            }
            pendingCallbacks[appId]?.forEach { it() }
            // Clearing the list after running it keeps these callbacks from running again on a
            // later release.
            pendingCallbacks.remove(appId)
            // Entry is dropped from the cache if it is not acquired again within the timeout
            handler.sendMessageDelayed(Message.obtain(handler, MESSAGE_WHAT_REMOVE, token(appId)), cacheTimeoutMillis)
        }
    }

    override fun get(appId: Long) = cache.get(appId)

    override fun remove(appId: Long) = cache.remove(appId)

    private fun cancelRelease(appId: Long) {
        handler.removeMessages(MESSAGE_WHAT_REMOVE, token(appId))
    }

    private fun token(appId: Long): Any = removeTokens.getOrPut(appId) { appId }

    private fun Long.isInUse() = activeCounts[this]?.let { it > 0 } ?: false

    private companion object {
        const val CACHE_SIZE = 2
        const val MESSAGE_WHAT_REMOVE = 0
        const val CACHE_TIMEOUT_MINUTES = 15L
    }
}
