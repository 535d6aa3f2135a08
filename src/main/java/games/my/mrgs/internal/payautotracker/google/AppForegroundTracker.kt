/*
 * Turns activity pause and resume callbacks into a stream of "app came to foreground" events. A
 * resume emits Unit on the shared flow only while hasResumed is false. A pause posts a delayed
 * main-thread check that clears hasResumed if no resume cancels it within delayMillis. As a
 * result, switching between activities, which is a quick pause followed by a resume, emits
 * nothing. The flags are touched only from lifecycle callbacks and the main-looper handler, both
 * of which run on the main thread.
 */
package games.my.mrgs.internal.payautotracker.google

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import games.my.mrgs.MRGSLog

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class AppForegroundTracker : Application.ActivityLifecycleCallbacks {
    /**
     * With replay 0, events emitted while nobody collects are lost. The 127 extra slots with
     * DROP_OLDEST mean tryEmit never fails or suspends for a slow collector; the oldest event is
     * dropped instead.
     */
    private val events = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 127,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val eventFlow: SharedFlow<Unit> = events.asSharedFlow()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val delayMillis: Long = 500L

    private var paused = false
    private var hasResumed = false
    private var pendingDelayedTask: Runnable? = null

    fun getEvents() = eventFlow

    override fun onActivityPaused(activity: Activity) {
        paused = true

        try {
            pendingDelayedTask?.let(mainHandler::removeCallbacks)
            // If a resume arrives within 500 ms, it removes this runnable before it runs. If the
            // runnable does run and paused is still true, hasResumed is reset, so the next resume
            // counts as a return from background and emits.
            Runnable { // schedule a delayed task to check if the app in background
                if (!hasResumed)
                    return@Runnable
                if (paused)
                    hasResumed = false
            }.also {
                pendingDelayedTask = it
            }.also {
                mainHandler.postDelayed(it, delayMillis)
            }
        } catch (e: Throwable) {
            MRGSLog.error("MRGSPurchaseTracker onActivityPaused failed: ", e)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        pendingDelayedTask?.let(mainHandler::removeCallbacks)
        pendingDelayedTask = null

        // Only the first resume after start, or after the delayed check reset the flag, reaches
        // subscribers.
        if (!hasResumed) {
            try {
                events.tryEmit(Unit)
            } catch (e: Throwable) {
                MRGSLog.error("MRGSPurchaseTracker onActivityResumed failed: ", e)
            }
        }
        paused = false
        hasResumed = true
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // no-op
    }

    override fun onActivityDestroyed(activity: Activity) {
        // no-op
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // no-op
    }

    override fun onActivityStarted(activity: Activity) {
        // no-op
    }

    override fun onActivityStopped(activity: Activity) {
        // no-op
    }
}

internal val AppForegroundTracker.events: SharedFlow<Unit>
    get() = getEvents()
