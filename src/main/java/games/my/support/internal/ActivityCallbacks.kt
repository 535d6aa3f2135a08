package games.my.support.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal enum class ActivityState { ON_START, ON_RESUME, ON_PAUSE, ON_STOP }

/** Lifecycle callbacks that do nothing unless overridden. */
internal abstract class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
