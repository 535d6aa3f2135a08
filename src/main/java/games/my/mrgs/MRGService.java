package games.my.mrgs;

import android.app.Activity;
import android.content.Context;

import config.ModuleParams;

import games.my.mrgs.internal.MRGServiceImpl;

import java.util.Map;

/**
 * The SDK's entry point: the game starts it once with its params and module settings.
 */
public abstract class MRGService {
    private static volatile MRGServiceImpl instance;

    /** Starts the SDK: the service, its transfer queue and every module found in the build. */
    public static synchronized void service(Context context, MRGServiceParams params,
                                           Map<Class<? extends ModuleParams>, ModuleParams> modules) {
        Context appContext = context.getApplicationContext();
        // A new Application (a new process, or a new run under the host) gets a new service.
        if (instance == null || instance.getContext() != appContext) {
            instance = new MRGServiceImpl(appContext);
        }
        instance.init(params, modules);
        // Started from the game's activity, already started and resumed: it counts as started and is the current one.
        if (context instanceof Activity) {
            instance.onActivityStarted((Activity) context);
            instance.onActivityResumed((Activity) context);
        }
    }

    /** The running service; before the game starts it, one that is not initialized. */
    public static MRGService getInstance() {
        MRGServiceImpl service = instance;
        return service != null ? service : new MRGServiceImpl(null);
    }

    public static Context getAppContext() {
        Context context = ((MRGServiceImpl) getInstance()).getContext();
        if (context == null) {
            throw new IllegalStateException("MRGService.service(...) was not called");
        }
        return context;
    }

    public abstract Activity getCurrentActivity();

    public abstract boolean isInitialized();

    public abstract boolean isCrashReportEnabled();

    /** Server time in seconds as the compliance server last reported it, 0 before that. */
    public abstract long getServerTime();
}
