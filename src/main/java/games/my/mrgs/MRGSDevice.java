package games.my.mrgs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import games.my.mrgs.utils.optional.Consumer;

import java.util.Locale;
import java.util.UUID;

/**
 * What the SDK reports about the device: language, country, OS version, network and its own device id.
 */
public final class MRGSDevice {
    private static final MRGSDevice INSTANCE = new MRGSDevice();
    private static final String PREFS = "games.my.mrgs.device";
    private static final String KEY_OPEN_UDID = "openudid";

    private MRGSDevice() {
    }

    public static MRGSDevice getInstance() {
        return INSTANCE;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 0 without a network, 1 on Wi-Fi, 2 on any other connected network. */
    @SuppressWarnings("deprecation")
    public int getReachability() {
        ConnectivityManager cm = (ConnectivityManager) MRGService.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** The SDK's own id for this install, made once and kept in preferences. */
    public void getOpenUDID(Consumer<String> consumer) {
        SharedPreferences prefs = MRGService.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id;
        synchronized (this) {
            id = prefs.getString(KEY_OPEN_UDID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_OPEN_UDID, id).apply();
            }
        }
        consumer.accept(id);
    }
}
