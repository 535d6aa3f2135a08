/*
 * Tracks and drives installation of the "ads" Play feature split. DomovoyApp calls
 * onAttachBaseContext first, which reads two manifest meta-data flags, patches the class loader
 * and moves sState from STATE_NOT_USED to STATE_PENDING. onCreate must follow; it creates the
 * SplitInstallManager, the main-thread Handler and the activity callbacks. Each resumed activity
 * calls request(), which may start an install. Session updates and failure listeners then move
 * sState and schedule retries with growing delays while an activity stays resumed. Separately,
 * getUnityCodePath gives Unity a symlink to the APK through a file descriptor it keeps open.
 */
package com.dalravia.utils;

import loader.ClassLoaderPatch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Manages the on-demand Ads module downloaded from Google Play.
 */
public final class AdsFeatureModule
{
    static final String TAG = "AdsFeatureModule";
    /**
     * Both keys are read with Bundle.getInt, so only an integer value of 1 turns a feature on; a
     * missing key reads as 0.
     */
    static final String META_DATA_ENABLED = "com.dalravia.ads_feature_module";
    static final String META_DATA_DOWNLOAD = "com.dalravia.ads_feature_module_download";
    /**
     * Split name used in the install request and matched against session module names and
     * installed modules.
     */
    static final String MODULE_NAME = "ads";

    /// Module is not used in the build.
    public static final int STATE_NOT_USED = 0;
    /// Module isn't installed yet.
    public static final int STATE_PENDING = 1;
    /// Module is installed.
    public static final int STATE_INSTALLED = 2;
    /**
     * Module awaits dialog with the user.
     */
    public static final int STATE_REQUIRES_CONFIRMATION = 3;
    /**
     * Module isn't installed and its downloads are turned off.
     */
    public static final int STATE_DOWNLOAD_DISABLED = 4;

    /**
     * Delays before retrying after failures.
     */
    static final long[] RETRY_DELAYS_MS = {2000, 5000, 10000};

    /**
     * Volatile so getState callers on other threads see updates; onAttachBaseContext is the only
     * place that moves it off STATE_NOT_USED.
     */
    static volatile int sState = STATE_NOT_USED;
    /**
     * Last code from a failed or canceled session or a rejected startInstall, where -100 marks an
     * exception that is not a SplitInstallException; it is not reset after a later success.
     */
    static volatile int sErrorCode = 0;
    static volatile boolean sDownloadEnabled;
    static SplitInstallManager sManager;
    static Handler sHandler;
    /**
     * True from startInstall until onFailed and keeps request() from starting a second session; it
     * is not cleared on install, but sState then leaves STATE_PENDING, so request() still stops.
     */
    static boolean sAttemptInProgress;
    /**
     * Raised in onActivityResumed and lowered in onActivityPaused; retry and onDownloadEnabled act
     * only while it is above zero.
     */
    static int sResumedActivities;
    /**
     * Held weakly so the activity can still be collected; used to patch it when the install
     * completes and to start a request when downloads are turned on.
     */
    static WeakReference<Activity> sResumedActivity = new WeakReference<>(null);
    /**
     * Makes keepWebViewResources attempt WebView creation at most once per process, even if that
     * attempt failed.
     */
    static boolean sWebViewResourcesKept;
    /**
     * Number of failures so far; it indexes RETRY_DELAYS_MS and is never reset.
     */
    static int sFailedAttempts;
    /**
     * -1 matches no status, so the first update for the module is always logged; after that, only
     * changes of status are logged.
     */
    static int sLastLoggedStatus = -1;

    /**
     * Package name given to Pangle for its resources.
     */
    static String sResourcePackage;

    /**
     * A single shared Runnable, so startInstall can cancel a pending retry with removeCallbacks.
     */
    static final Runnable sRetry = AdsFeatureModule::retry;
    /**
     * True if the Ads module was installed by the time of {@link #onCreate(Application)}.
     */
    static volatile boolean sInstalledOnStart;
    /**
     * The APK kept open so that the /proc/self/fd/ symlink
     * at {@link #sUnityCodePath} stays valid.
     */
    static ParcelFileDescriptor sUnityApk;
    /**
     * Symlink path handed to Unity; it stays null until getUnityCodePath succeeds, and after that
     * it is reused.
     */
    static String sUnityCodePath;

    public static int getState() {
        // Reads the volatile field once, so the check and the returned value agree even if another
        // thread changes it meanwhile.
        int state = sState;
        // STATE_DOWNLOAD_DISABLED is reported instead of STATE_PENDING while downloads are off.
        return state == STATE_PENDING && !sDownloadEnabled
                ? STATE_DOWNLOAD_DISABLED : state;
    }

    public static int getErrorCode()
    {
        return sErrorCode;
    }

    /**
     * Returns the manifest meta-data Bundle, or null if the package lookup fails or the app
     * declares no meta-data.
     */
    static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Must run before onCreate, because onCreate does nothing while the state is STATE_NOT_USED. A
     * missing Bundle, or an enabled flag other than 1, leaves the module unused and the class
     * loader unpatched.
     */
    static void onAttachBaseContext(Application context)
    {
        Bundle meta = getMetaData(context);
        if (meta == null) {
            return;
        }
        if (meta.getInt(META_DATA_ENABLED) != 1)
        {
            return;
        }
        ClassLoaderPatch.install(context);
        sDownloadEnabled = meta.getInt(META_DATA_DOWNLOAD) == 1;
        sState = STATE_PENDING;
    }

    static void onCreate(Application context) {
        if (sState == STATE_NOT_USED) {
            return;
        }
        // The manager, listener and Handler are created only here; startInstall, onFailed and
        // setDownloadEnabled use them without null checks.
        sManager = SplitInstallManagerFactory.create(context);
        sManager.registerListener(AdsFeatureModule::onSessionStateUpdate);
        sHandler = new Handler(Looper.getMainLooper());
        // Pangle gets the app package with ".ads" appended, e.g. com.example.game becomes
        // com.example.game.ads.
        sResourcePackage = context.getPackageName() + ".ads";

        // If the split is already present, the state goes straight to STATE_INSTALLED and
        // request() will never start a download.
        sInstalledOnStart = sManager.getInstalledModules().contains(MODULE_NAME);
        if (sInstalledOnStart) {
            onInstalled();
        }

        // Registered last; from here on, every activity resume can start the download.
        context.registerActivityLifecycleCallbacks(new ActivityCallbacks());
        Log.i(TAG, "Installed on start: " + sInstalledOnStart
                + ", downloads " +
                (sDownloadEnabled ? "on" : "off"));
    }

    static void onActivityResumed(Activity activity)
    {
        // The activity is recorded before requesting, so a later install completion can patch it;
        // the counter is paired with onActivityPaused.
        sResumedActivity = new WeakReference<>(activity);
        ++sResumedActivities;
        request(activity);
    }

    static void onActivityPaused()
    {
        --sResumedActivities;
    }

    public static void setDownloadEnabled(boolean enabled) {
        // Ignored when the module is unused or the flag is unchanged. Turning downloads off
        // cancels no running session or queued retry, but retry() checks the flag before starting
        // again.
        if (sState == STATE_NOT_USED || sDownloadEnabled == enabled) {
            return;
        }
        sDownloadEnabled = enabled;
        Log.i(TAG, "Configs turn downloads " + (enabled ? "on" : "off"));
        if (enabled) {
            // The request is made on the main thread.
            sHandler.post(AdsFeatureModule::onDownloadEnabled);
        }
    }

    static void onDownloadEnabled() {
        Activity activity = sResumedActivity.get();
        // Requests only if some activity is still resumed and the weak reference was not cleared.
        if (sResumedActivities > 0 && activity != null) {
            request(activity);
        }
    }

    static void onSessionStateUpdate(SplitInstallSessionState state)
    {
        // Ignores sessions for other modules. INSTALLED patches the resumed activity and records
        // the install; FAILED and CANCELED go through onFailed and a retry;
        // REQUIRES_USER_CONFIRMATION only sets the state, which stops request() from starting; any
        // other status keeps STATE_PENDING.
        if (!state.moduleNames().contains(MODULE_NAME)) {
            return;
        }
        int status = state.status();
        if (status != sLastLoggedStatus) {
            sLastLoggedStatus = status;
            Log.i(TAG, "Session status " + status
                +  ", " + state.bytesDownloaded()
                + "/" + state.totalBytesToDownload() + " bytes");
        }
        switch (status)
        {
            case SplitInstallSessionStatus.INSTALLED:
            {
                Activity activity = sResumedActivity.get();
                if (activity != null) {
                    // Only the last resumed activity is patched here; activities created later are
                    // patched by ActivityCallbacks.
                    ClassLoaderPatch.patchActivity(activity);
                }
                onInstalled();
                break;
            }
            case SplitInstallSessionStatus.FAILED:
            case SplitInstallSessionStatus.CANCELED:
            {
                onFailed(state.errorCode());
                break;
            }
            case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
            {
                sState = STATE_REQUIRES_CONFIRMATION;
                break;
            }
            default:
                sState = STATE_PENDING;
                break;
        }
    }

    static void onInstalled()
    {
        // Pangle's package name is set before the state flips, so anyone who sees STATE_INSTALLED
        // finds it already set.
        setPangleResourcePackage();
        sState = STATE_INSTALLED;
    }

    /**
     * Starts the downloading, unless in progress.
     */
    static void request(Activity activity)
    {
        // Three gates: downloads are on, the state is still pending (not installed and not
        // awaiting confirmation), and no attempt started here is still open.
        if (sDownloadEnabled && sState == STATE_PENDING && !sAttemptInProgress) {
            keepWebViewResources(activity);
            startInstall();
        }
    }

    /**
     * Posted by onFailed. It is skipped if downloads were turned off or no activity is resumed;
     * the next onActivityResumed then requests again. It does not check sState or
     * sAttemptInProgress, which onFailed has just reset.
     */
    static void retry()
    {
        if (sDownloadEnabled && sResumedActivities > 0) {
            startInstall();
        }
    }

    static void onFailed(int code)
    {
        sAttemptInProgress = false;
        sErrorCode = code;
        // Example: the first failure reads index 0, giving 2000 ms; the second gives 5000 ms; the
        // third and every later one give 10000 ms, since the index is capped at the last element.
        // The post-increment makes the log show a 1-based attempt number.
        long delay = RETRY_DELAYS_MS[Math.min(sFailedAttempts++, RETRY_DELAYS_MS.length - 1)];
        Log.w(TAG, "Attempt " + sFailedAttempts + " failed, error code " + code
                + ", next one in " + delay + " ms");
        sState = STATE_PENDING;
        // The retry runs on the main-thread handler, and startInstall removes it if a new attempt
        // begins first.
        sHandler.postDelayed(sRetry, delay);
    }

    static void startInstall()
    {
        // Drops any queued retry, so only one attempt is in flight.
        sHandler.removeCallbacks(sRetry);
        sAttemptInProgress = true;
        SplitInstallRequest request = SplitInstallRequest.newBuilder()
                .addModule(MODULE_NAME)
                .build();
        // Only failures of the start call are handled here; progress and completion arrive through
        // onSessionStateUpdate.
        sManager.startInstall(request)
                .addOnFailureListener(exception -> {
                    int code;
                    if (exception instanceof SplitInstallException) {
                        code = ((SplitInstallException) exception).getErrorCode();
                    } else {
                        code = -100;
                    }
                    // For -8 the code only logs "Already being installed"; sAttemptInProgress
                    // stays true and no retry is scheduled.
                    if (code == -8) {
                        Log.i(TAG, "Already being installed");
                    } else {
                        onFailed(code);
                    }
                });
    }

    /**
     * Calls the static PAGConfig.setPackageName through reflection with sResourcePackage; any
     * ReflectiveOperationException, including a missing class, is logged and ignored.
     */
    static void setPangleResourcePackage() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.api.init.PAGConfig").
                    getMethod("setPackageName", String.class).
                    invoke(null, sResourcePackage);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "Pangle resource package isn't set", e);
        }
    }

    /**
     * Creates a WebView once so that its resources are kept through the module install.
     */
    static void keepWebViewResources(Context context) {
        // The flag is set before trying, so a failed WebView creation is not repeated.
        if (!sWebViewResourcesKept) {
            sWebViewResourcesKept = true;
            try {
                WebView dummyView = new WebView(context);
                dummyView.destroy();
                Log.i(TAG, "WebView resources are kept through the module install");
            } catch (Throwable e) {
                // Didn't start
                Log.w(TAG, "WebView didn't start", e);
            }
        }
    }

    /**
     * Synchronized, so concurrent callers create the link only once. When the module is used, the
     * first successful call opens originalPath read-only, points noBackupFilesDir/unity/base.apk
     * at /proc/self/fd/<fd> and returns that link from then on. On any error it closes the
     * descriptor and returns originalPath, and since sUnityCodePath stays null, the next call
     * tries again.
     */
    public static synchronized String getUnityCodePath(Context context, String originalPath)
    {
        if (sState == STATE_NOT_USED)
        {
            // That's OK, we don't remap anything.
            return originalPath;
        }
        if (sUnityCodePath == null)
        {
            ParcelFileDescriptor apkFd = null;
            try
            {
                apkFd = ParcelFileDescriptor.open(new File(originalPath),
                        ParcelFileDescriptor.MODE_READ_ONLY);
                File re_map = new File(context.getNoBackupFilesDir(), "unity/base.apk");
                re_map.getParentFile().mkdirs();
                // Removes any link left by an earlier process, since Os.symlink fails with EEXIST
                // when the path already exists.
                re_map.delete();
                Os.symlink("/proc/self/fd/" + apkFd.getFd(), re_map.getPath());
                // The descriptor is kept in sUnityApk rather than closed, because closing it would
                // leave the link pointing at nothing.
                sUnityApk = apkFd;
                sUnityCodePath = re_map.getPath();
                Log.i(TAG, "Unity reads the APK through " + sUnityCodePath);
            } catch (IOException | ErrnoException e) {
                Log.w(TAG, "Unity keeps the APK path " + originalPath, e);
                closeQuietly(apkFd);
                // That's OK, we don't remap anything.
                return originalPath;
            }
        }
        return sUnityCodePath;
    }

    /**
     * Closes fd, ignoring null and any IOException from close.
     */
    static void closeQuietly(ParcelFileDescriptor fd)
    {
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException e) {
            }
        }
    }

    public static boolean isInstalledOnStart()
    {
        return sInstalledOnStart;
    }

    /**
     * Patches each activity just before creation and forwards resume and pause events to the
     * counters and to request().
     */
    static final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityCreated(final Activity activity, final Bundle savedInstanceState)
        {
            // onActivityPreCreated() covers API 29 and above.
            if (Build.VERSION.SDK_INT < 29)
            {
                ClassLoaderPatch.patchActivity(activity);
            }
        }

        @Override
        public void onActivityPreCreated(final Activity activity, final Bundle savedInstanceState)
        {
            // The platform calls this only on API 29 and above; together with the SDK check in
            // onActivityCreated, each activity is patched exactly once.
            ClassLoaderPatch.patchActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AdsFeatureModule.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AdsFeatureModule.onActivityPaused();
        }

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(final Activity activity, final Bundle outState)
        {
        }
    }
}
