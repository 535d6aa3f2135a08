/*
 * Supplies the app config, session and launcher values the SDK reads. App id and secret come
 * straight from the game's params, and version name and code are read from the package on each
 * call. The install source is cached and re-read by refresh. The session id is a random UUID made
 * once, so it stays the same for the life of this object.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import config.AppConfig;

import games.my.mrgs.MRGServiceParams;

import java.util.UUID;

/**
 * The app config the service installs at start: ids from the game's params, version from the package.
 */
final class MRGSAppConfig extends AppConfig implements Launcher, AuthSession {
    private final Context context;
    private final MRGServiceParams params;
    private final String sessionId = UUID.randomUUID().toString();
    private volatile String installSource;

    MRGSAppConfig(Context context, MRGServiceParams params) {
        this.context = context;
        this.params = params;
        // The constructor calls refresh so that getInstallSource has a value before any caller
        // asks.
        refresh();
    }

    @Override
    public String getAppId() {
        return params.getAppId();
    }

    @Override
    public String getAppSecret() {
        return params.getAppSecret();
    }

    @Override
    public String getVersion() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : null;
    }

    @Override
    public String getBuild() {
        PackageInfo info = packageInfo();
        // versionCode is turned into text, so version code 42 gives "42".
        return info != null ? String.valueOf(info.versionCode) : null;
    }

    /** The game's own scheme base, else the package name. */
    @Override
    public String getBaseDeeplinkScheme() {
        String scheme = params.getBaseDeeplinkScheme();
        return scheme != null ? scheme : context.getPackageName();
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getInstallSource() {
        return installSource;
    }

    /** The installer can change while the app runs (an update from another store). */
    @Override
    @SuppressWarnings("deprecation")
    public void refresh() {
        installSource = context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    @SuppressWarnings("deprecation")
    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
