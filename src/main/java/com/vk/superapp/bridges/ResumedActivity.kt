package com.vk.superapp.bridges

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The activity in front, over which the default dialogs show; tracked from the kit's start.
 */
internal object ResumedActivity : Application.ActivityLifecycleCallbacks {
    private var activity = WeakReference<Activity>(null)
    private var tracked: Application? = null

    /** Tracks [app]'s activities (a new start's Application in place of the one before). */
    @Synchronized
    fun track(app: Application) {
        if (tracked !== app) {
            tracked?.unregisterActivityLifecycleCallbacks(this)
            tracked = app
            app.registerActivityLifecycleCallbacks(this)
        }
    }

    fun get(): Activity? = activity.get()?.takeUnless { it.isFinishing }

    override fun onActivityResumed(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (this.activity.get() === activity) this.activity = WeakReference(null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
