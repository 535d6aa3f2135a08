package games.my.mrgs.internal.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import games.my.mrgs.internal.Host;

/**
 * Finds the game-services server's base URL once: the game's params first, else the manifest's
 * games.my.mrgs.host meta-data.
 */
public final class HostProvider {
    public static final String META_DATA_HOST = "games.my.mrgs.host";
    private static final HostProvider INSTANCE = new HostProvider();

    private Context context;
    private String configuredHost;
    private volatile Host host;

    public static HostProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void configure(Context context, String configuredHost) {
        this.context = context;
        this.configuredHost = configuredHost;
        this.host = null;
    }

    public synchronized void initialize() {
        if (host != null) {
            return;
        }
        String base = configuredHost;
        if (base == null || base.isEmpty()) {
            base = fromManifest();
        }
        host = new Host(base);
    }

    public Host getHost() {
        initialize();
        return host;
    }

    private String fromManifest() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString(META_DATA_HOST) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
