/*
 * initialize registers activity lifecycle callbacks that keep two counters. started drives the
 * foreground and background events, and created drives the destroyed event. An activity that stops
 * or is destroyed while changing configuration does not count as the app leaving. Listeners sit in
 * a copy-on-write list, so one can be added while an event is being delivered.
 */
package com.vk.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells listeners when the app comes to the foreground (its first started activity), goes to the
 * background (its last started activity stops) and when its last activity is destroyed.
 */
object AppLifecycleDispatcher {

    abstract class Listener {
        open fun onAppForeground(activity: Activity) {}
        open fun onAppBackground() {}
        open fun onAppDestroyed() {}
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    private var registeredOn: Application? = null
    private var started = 0
    private var created = 0

    @Volatile
    var isInForeground: Boolean = false
        private set

    /**
     * Registers on the application once; later calls with it change nothing.
     */
    @Synchronized
    fun initialize(app: Application) {
        // With a different Application, the callbacks are first removed from the old one, so each
        // activity event is counted once.
        if (registeredOn === app) return
        registeredOn?.unregisterActivityLifecycleCallbacks(callbacks)
        registeredOn = app
        app.registerActivityLifecycleCallbacks(callbacks)
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }


    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            created++
        }

        override fun onActivityStarted(activity: Activity) {
            // The old value is compared. The first start (0→1) fires and a second activity (1→2)
            // does not. After a rotation left isInForeground true, the restart 0→1 sends nothing.
            if (started++ == 0 && !isInForeground) {
                isInForeground = true
                listeners.forEach { it.onAppForeground(activity) }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // The started > 0 guard keeps the counter from going negative when an activity started
            // before initialize. If a rotation takes started to 0, the app stays in the
            // foreground.
            if (started > 0 && --started == 0 && !activity.isChangingConfigurations) {
                isInForeground = false
                listeners.forEach { it.onAppBackground() }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Same as onActivityStopped, but for created: the event fires when the last activity
            // is destroyed, unless it is only being recreated for a configuration change.
            if (created > 0 && --created == 0 && !activity.isChangingConfigurations) {
                listeners.forEach { it.onAppDestroyed() }
            }
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
