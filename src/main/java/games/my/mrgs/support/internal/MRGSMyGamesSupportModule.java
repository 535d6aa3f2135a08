/*
 * Connects the support feature to the service. During init it builds the real MyGamesSupport,
 * installs it behind the MRGSMyGamesSupport singleton and registers the account-deletion response
 * handlers. Afterwards it receives two kinds of events and routes both through the same singleton
 * wrapper: notification clicks, which are filtered here, and user changes. Until init has run, the
 * wrapper still delegates to its initial MyGamesSupportFake, so public calls only log.
 */
package games.my.mrgs.support.internal;

import config.AppConfig;
import config.ModuleParams;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.Host;
import games.my.mrgs.internal.NotificationClickListener;
import games.my.mrgs.support.MRGSMyGamesSupport;
import games.my.mrgs.support.MRGSMyGamesSupportParams;
import games.my.mrgs.support.internal.api.CancelProfileDeletionHandler;
import games.my.mrgs.support.internal.api.DeleteProfileHandler;
import games.my.mrgs.support.internal.utils.SupportUtilsKt;

import diagnostic.DiagnosticsRegistry;

import java.util.Map;

import user.UserChangeListener;

import org.json.JSONObject;

final class MRGSMyGamesSupportModule extends MRGSLifecycleModule implements NotificationClickListener, UserChangeListener {

    private static final String NOTIFICATION_NAME = "support";

    @Override
    public String getName() {
        return MRGSModules.MY_GAMES_SUPPORT.moduleName;
    }

    public String getVersion() {
        return "6.36.0";
    }

    public String getBuild() {
        return String.valueOf(11436);
    }

    @Override
    public String getVersionString() {
        // Joins version and build with a colon, giving "6.36.0:11436".
        return getVersion() + ':' + getBuild();
    }

    @Override
    public boolean init(@NonNull MRGService service, @NonNull MRGServiceParams params, @NonNull Map<Class<? extends ModuleParams>, ModuleParams> modules, @NonNull Map<String, JSONObject> customConfigs) {
        DiagnosticsRegistry.get(SupportDiagnostic.class);

        // Assumes the service is MRGServiceImpl. Any other implementation fails here with
        // ClassCastException.
        MRGServiceImpl serviceImpl = (MRGServiceImpl) service;

        Context context = serviceImpl.getContext();
        String projectId = AppConfig.getInstance().getAppId();
        Host host = serviceImpl.getHost();
        // The returned params are also handed to SupportDiagnostic just below, so diagnostics
        // report the same settings the support instance was built with.
        MRGSMyGamesSupportParams config = SupportUtilsKt.findMyGamesSupportParams(modules, customConfigs);

        ((SupportDiagnostic) DiagnosticsRegistry.get(SupportDiagnostic.class)).setParams(config);

        // The casts below to MyGamesSupportWrapper assume getInstance returns that class, or they
        // throw ClassCastException. The instance is installed first; handlers registered
        // afterwards use it directly.
        MyGamesSupport myGamesSupport = new MyGamesSupport(context, projectId, host, params, config);

        ((MyGamesSupportWrapper) MRGSMyGamesSupport.getInstance()).setBase(myGamesSupport);

        // A single handler object is registered under both its remote and local action names, so
        // both kinds of response reach the same MyGamesSupport listener.
        DeleteProfileHandler deleteProfileHandler = new DeleteProfileHandler(myGamesSupport);

        serviceImpl.registerUploadListener(DeleteProfileHandler.ACTION_REMOTE, deleteProfileHandler);
        serviceImpl.registerUploadListener(DeleteProfileHandler.ACTION_LOCALE, deleteProfileHandler);

        CancelProfileDeletionHandler cancelProfileDeletionHandler = new CancelProfileDeletionHandler(myGamesSupport);

        serviceImpl.registerUploadListener(CancelProfileDeletionHandler.ACTION_REMOTE, cancelProfileDeletionHandler);
        serviceImpl.registerUploadListener(CancelProfileDeletionHandler.ACTION_LOCALE, cancelProfileDeletionHandler);

        // Reaching this line means setup finished. Any exception thrown above propagates instead
        // of producing false.
        return true;
    }

    public void onNotificationClicked(MRGSMap notificationData) {
        if (notificationData == null) {
            MRGSLog.vp("Notification data is null can't open Support notification.");
            return;
        }

        // Comparing from the constant side means a missing "ref" is treated as not ours and
        // ignored without logging.
        if (!NOTIFICATION_NAME.equals(notificationData.get("ref"))) {
            return;
        }

        // Both a missing key and a key mapped to null are rejected. For example, {ref: "support",
        // url: null} logs and stops here.
        if (!notificationData.containsKey("url") || notificationData.get("url") == null) {
            MRGSLog.vp("Support notification does not contain ticket url information!");
            return;
        }

        MRGSLog.vp("SupportModule click on support notification: " + notificationData);
        ((MyGamesSupportWrapper) MRGSMyGamesSupport.getInstance()).clickOnNotification(notificationData);
    }

    /**
     * The id itself is not used further. The wrapper only asks a real MyGamesSupport to refresh
     * its user, and does nothing before init.
     */
    @Override
    public void onUserChanged(@Nullable String userId) {
        ((MyGamesSupportWrapper) MRGSMyGamesSupport.getInstance()).setUserId(userId);
    }

}
