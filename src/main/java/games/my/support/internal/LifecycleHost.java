/*
 * Extends ComponentHost as the shared holder of activity lifecycle state. It holds the current
 * activity, its state, a count of activities, and the service holder, and startLifecycleWatcher
 * hooks an ActivityLifecycleListener into the Application to update them.
 */
package games.my.support.internal;

import android.app.Activity;
import android.app.Application;

import java.util.concurrent.atomic.AtomicInteger;

public final class LifecycleHost extends ComponentHost {

    public static final String TAG = "MG".concat(LifecycleHost.class.getSimpleName());

    public volatile ActivityState activityState = null;
    /**
     * Atomic, because it may be changed from lifecycle callbacks while read from other code.
     */
    public final AtomicInteger activityCount = new AtomicInteger(0);

    public ServiceHolder service;

    public Activity currentActivity;

    public final void startLifecycleWatcher(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));
    }
}
