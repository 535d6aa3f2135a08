/*
 * Runs the SDK once init is called. init installs the app config and host, registers for activity
 * callbacks and starts the transfer queue with this object as its listener. It then brings up the
 * country store provider, the store manager, the purchase auto-tracker and each MRGSModules entry
 * present in the build. Queue answers arrive at uploadFinished and uploadFailed, which find
 * listeners by action in a shared, locked map. The activity callbacks track the current activity
 * and count started ones, resuming the queue and store manager at the first start and suspending
 * them at the last stop.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import config.AppConfig;
import config.ModuleParams;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.payautotracker.InAppPurchaseTracker;
import games.my.mrgs.internal.store.CountryStoreProvider;
import games.my.mrgs.internal.store.StoreManager;
import games.my.mrgs.utils.MRGSJson;

import identifiers.DeviceIdentifiers;

import user.UserChangeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The running SDK: holds the app context and the game's params, starts the transfer queue, the store
 * helpers, the purchase auto-tracker and every module in the build, follows the app's activities, and
 * hands each queue answer to the listeners registered for its action.
 */
public final class MRGServiceImpl extends MRGService implements Application.ActivityLifecycleCallbacks,
        MRGSTransferManager.UploadListener {
    /**
     * Listener lists by action. The map is read and changed only inside synchronized(listeners),
     * and each list is copy-on-write.
     */
    private final Context context;
    private final Map<String, List<MRGSTransferManager.UploadListener>> listeners = new HashMap<>();
    private volatile MRGServiceParams params;
    private volatile boolean initialized;
    /**
     * A weak reference, so holding the current activity does not keep it in memory once it is
     * gone.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /** Each activity counts once, so the one the service is started from may also be counted by its own start. */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private StoreManager storeManager;
    private InAppPurchaseTracker purchaseTracker;
    private final MRGSSettings settings = new MRGSSettings();

    public MRGServiceImpl(Context context) {
        this.context = context;
    }

    public synchronized void init(MRGServiceParams params, Map<Class<? extends ModuleParams>, ModuleParams> moduleParams) {
        // A second init only logs a warning, and the params and modules from the first call stay.
        if (initialized) {
            MRGSLog.warning("MRGService is already initialized");
            return;
        }
        this.params = params;
        // Config and host are set up first, since getHost and MRGSSettings.buildUrl read them.
        AppConfig.install(new MRGSAppConfig(context, params));
        HostProvider.getInstance().configure(context, params.getHost());
        ((Application) context).registerActivityLifecycleCallbacks(this);
        // initialized turns true before the queue and modules start, so code they run already sees
        // the service as initialized.
        initialized = true;
        MRGSTransferManager.start(this);
        CountryStoreProvider.INSTANCE.init(context, params.getPlatform());
        storeManager = new StoreManager(context);
        purchaseTracker = InAppPurchaseTracker.createTracker(context, params.getAppId(), getHost(), params.getPlatform());
        // createTracker may return null, and then no purchases are auto-tracked.
        if (purchaseTracker != null) {
            purchaseTracker.startTracking();
        }
        // A null module map becomes an empty one, so modules can look up their params without a
        // null check.
        Map<Class<? extends ModuleParams>, ModuleParams> safeParams =
                moduleParams != null ? moduleParams : Collections.<Class<? extends ModuleParams>, ModuleParams>emptyMap();
        for (MRGSModules module : MRGSModules.values()) {
            // An empty result becomes null, which fails the instanceof test and is logged as not
            // in this build. A found class that is not an MRGSLifecycleModule is logged the same
            // way.
            Object found = ModuleLocator.find(module.className).orElse(null);
            if (found instanceof MRGSLifecycleModule) {
                MRGSLifecycleModule lifecycleModule = (MRGSLifecycleModule) found;
                try {
                    // Each module gets its own empty config map. Only a module whose init returns
                    // true is logged as started and, if it is a UserChangeListener, registered
                    // with MRGSUsers.
                    if (lifecycleModule.init(this, params, safeParams, new HashMap<String, JSONObject>())) {
                        MRGSLog.d("MRGService module " + lifecycleModule.getName() + " " + lifecycleModule.getVersionString() + " started");
                        if (lifecycleModule instanceof UserChangeListener) {
                            MRGSUsers.getInstance().addUserChangeListener((UserChangeListener) lifecycleModule);
                        }
                    }
                } catch (RuntimeException e) {
                    MRGSLog.error("MRGService module " + module.moduleName + " couldn't start", e);
                }
            } else {
                MRGSLog.d("MRGService module " + module.moduleName + " is not in this build");
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public Host getHost() {
        return HostProvider.getInstance().getHost();
    }

    public MRGSSettings getSettings() {
        return settings;
    }

    public String getAppsFlyerId() {
        return DeviceIdentifiers.getAppsflyerId();
    }

    /** Listens for every queue answer with this action. */
    public void registerUploadListener(String action, MRGSTransferManager.UploadListener listener) {
        synchronized (listeners) {
            List<MRGSTransferManager.UploadListener> list = listeners.get(action);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(action, list);
            }
            list.add(listener);
        }
    }

    /** A single request's listener, until unregisterRequest. */
    public void registerRequest(String action, MRGSTransferManager.UploadListener listener) {
        registerUploadListener(action, listener);
    }

    public void unregisterRequest(String action, MRGSTransferManager.UploadListener listener) {
        synchronized (listeners) {
            List<MRGSTransferManager.UploadListener> list = listeners.get(action);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    private List<MRGSTransferManager.UploadListener> listenersFor(Object action) {
        synchronized (listeners) {
            // Actions are matched by their string form, so an action of 5 finds listeners
            // registered under "5". A null action finds none.
            List<MRGSTransferManager.UploadListener> list = action != null ? listeners.get(String.valueOf(action)) : null;
            // A copy is returned so listeners run outside the lock and may register or unregister
            // while being called.
            return list != null ? new ArrayList<>(list) : Collections.<MRGSTransferManager.UploadListener>emptyList();
        }
    }

    /** The answer's own action wins over the request's. */
    @Override
    public void uploadFinished(String data, MRGSMap params) {
        MRGSMap answer = MRGSJson.mapWithString(data);
        // For example, an answer {"action":"A"} to a request whose params say "B" goes to A's
        // listeners. When the answer parses to nothing or has no action, it goes to B's listeners.
        Object action = answer != null && answer.get("action") != null ? answer.get("action")
                : params != null ? params.get("action") : null;
        for (MRGSTransferManager.UploadListener listener : listenersFor(action)) {
            listener.uploadFinished(data, params);
        }
    }

    @Override
    public void uploadFailed(MRGSMap request, String error, MRGSMap params) {
        MRGSLog.d("MRGService upload failed: " + error);
        // A failure has no answer to read, so only the request's params choose the listeners.
        for (MRGSTransferManager.UploadListener listener : listenersFor(params != null ? params.get("action") : null)) {
            listener.uploadFailed(request, error, params);
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isCrashReportEnabled() {
        return params != null && params.isCrashReportEnabled();
    }

    @Override
    public long getServerTime() {
        // Reads the server time the GDPR part stored, which is 0 if none has been stored.
        return GdprPreferences.get(context).getServerTime();
    }

    /** The ad revenue info that the game's ad reports would carry: this SDK keeps none to hand over. */
    void requestAdRevenueInfo() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // add returns false for an activity already counted, so a repeated start does not resume
        // again. Only the first started activity, at size 1, resumes the queue and store manager.
        if (startedActivities.add(activity) && startedActivities.size() == 1) {
            TransferQueueManager.resume();
            storeManager.onAppStarted();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only removing the last counted activity suspends. Stopping an activity that was never
        // counted changes nothing.
        if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
            TransferQueueManager.suspend();
            storeManager.onAppStopped();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Both resumed and created set the current activity, so the latest activity to reach
        // either callback is the one returned.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the activity still held is cleared, so destroying an older activity keeps the newer
        // one.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
