package com.vk.superapp.browser.utils

import android.os.SystemClock

/**
 * The seconds that the user spent on a mini app's page: it runs while the page is resumed.
 */
class SuggestionTimer {
    private var elapsedMs = 0L
    private var resumedAt: Long? = null
    private var stopped = false

    fun resume() {
        if (!stopped && resumedAt == null) resumedAt = SystemClock.elapsedRealtime()
    }

    fun pause() {
        resumedAt?.let { elapsedMs += SystemClock.elapsedRealtime() - it }
        resumedAt = null
    }

    /** The page is gone: the time counted so far stays. */
    fun stop() {
        pause()
        stopped = true
    }

    /** The whole seconds counted. */
    fun getElapsedTime(): Long = (elapsedMs + (resumedAt?.let { SystemClock.elapsedRealtime() - it } ?: 0L)) / 1000
}
