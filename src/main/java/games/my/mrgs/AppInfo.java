package games.my.mrgs;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import config.AppConfig;

/**
 * The running app as the sign-in back ends show it: package, label, launcher icon and project id.
 */
public final class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getPackageName() {
        return MRGService.getAppContext().getPackageName();
    }

    public String getAppName() {
        Context context = MRGService.getAppContext();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The application's icon resource, 0 when it has none. */
    public int getIconResId(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.icon;
    }

    public String getAppId() {
        return AppConfig.getInstance().getAppId();
    }
}
