/*
 * Checks the reference counting of the shared cacheManager. The first release runs the entry
 * state's callback at once. An acquire after that keeps the entry through 16 minutes of
 * main-looper time. A release with no acquire after it lets the entry be removed within the same
 * 16 minutes.
 */
package com.vk.superapp.browser.internal.cache

import android.os.Looper
import com.vk.superapp.SuperappBrowserCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppsCacheInMemoryManagerTest {

    @Test
    fun reacquiringCancelsTheTimedRemovalAndTheLastReleaseRemovesLater() {
        val cache = SuperappBrowserCore.cacheManager
        var released = 0
        val appId = 7_000_000L
        // released counts the calls of the entry state's callback.
        cache.put(appId, AppsCacheEntry(null, AppsCacheEntry.State { released++ }))

        cache.acquire(appId)
        cache.release(appId)
        // The release after one acquire has already run the callback, before any looper time
        // passes.
        assertEquals(1, released)
        cache.acquire(appId)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        // The entry survives 16 minutes while it is acquired again.
        assertNotNull(cache.get(appId))

        cache.release(appId)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        // After the last release and 16 more minutes, get returns null.
        assertNull(cache.get(appId))
    }
}
