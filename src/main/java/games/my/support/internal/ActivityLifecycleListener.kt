/*
 * Records the host app's activity lifecycle in a shared LifecycleHost. Each callback stores the
 * latest ActivityState and writes an Android log line, and resume and first start also set
 * currentActivity. activityCount counts activities that are started but not yet stopped, so going
 * from 0 to 1 marks the app entering the foreground and going from 1 to 0 marks it leaving. SDK
 * debug logs and the service start happen only when tracker.service is set.
 */
package games.my.support.internal

import android.app.Activity
import android.util.Log

/**
 * Lifecycle listener that records activity state in [LifecycleHost].
 */
internal class ActivityLifecycleListener(private val tracker: LifecycleHost) : ActivityCallbacks() {

    override fun onActivityPaused(activity: Activity) {
        Log.d(LifecycleHost.TAG, "onActivityPaused with activity: $activity")
        tracker.activityState = ActivityState.ON_PAUSE

        if (tracker.service != null) {
            logDebug("Core", ActivityPausedLog(activity))
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d(LifecycleHost.TAG, "onActivityResumed with activity: $activity")
        tracker.activityState = ActivityState.ON_RESUME
        tracker.currentActivity = activity

        if (tracker.service != null) {
            logDebug("Core", ActivityResumedLog(activity))
        }
    }

    override fun onActivityStarted(activity: Activity) {
        Log.d(LifecycleHost.TAG, "onActivityStarted with activity: $activity")
        tracker.activityState = ActivityState.ON_START

        // getAndIncrement returns the old count: if A then B start, only A (0→1) starts the
        // service, while B sees 1 and skips it.
        if (tracker.activityCount.getAndIncrement() == 0) {
            tracker.currentActivity = activity

            tracker.service?.let { service ->
                logDebug("Core", ActivityStartedLog(activity))
                service.impl.start()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d(LifecycleHost.TAG, "onActivityStopped with activity: $activity")
        tracker.activityState = ActivityState.ON_STOP

        // If A and B both stop, only the second stop (1→0) logs, and only when a service is set.
        if (tracker.activityCount.decrementAndGet() == 0 && tracker.service != null) {
            logDebug("Core", ActivityStoppedLog(activity))
        }
    }
}
