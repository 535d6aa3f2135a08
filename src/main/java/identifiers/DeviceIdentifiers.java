package identifiers;

import android.content.Context;
import android.provider.Settings;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.ReflectionUtils;

import java.lang.reflect.Method;

/**
 * The device's ids for attribution: the advertising id (idfa) and the attribution SDK's id where those
 * libraries are in the app, and the app-scoped Android id (idfv).
 */
public final class DeviceIdentifiers {
    private static final String ADVERTISING_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    private static final String APPSFLYER_LIB = "com.appsflyer.AppsFlyerLib";

    private DeviceIdentifiers() {
    }

    /** Null when the advertising id library is not in the app or gives no id; call off the main thread. */
    public static String getIdfa() {
        if (!ReflectionUtils.exists(ADVERTISING_ID_CLIENT)) {
            return null;
        }
        try {
            Object info = ReflectionUtils.forName(ADVERTISING_ID_CLIENT).getType()
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, MRGService.getAppContext());
            return info != null ? (String) info.getClass().getMethod("getId").invoke(info) : null;
        } catch (Exception e) {
            MRGSLog.d("DeviceIdentifiers couldn't read the advertising id: " + e);
            return null;
        }
    }

    public static String getIdfv() {
        return Settings.Secure.getString(MRGService.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Null when the attribution SDK is not in the app. */
    public static String getAppsflyerId() {
        if (!ReflectionUtils.exists(APPSFLYER_LIB)) {
            return null;
        }
        try {
            Class<?> lib = ReflectionUtils.forName(APPSFLYER_LIB).getType();
            Object instance = lib.getMethod("getInstance").invoke(null);
            Method uid = lib.getMethod("getAppsFlyerUID", Context.class);
            return (String) uid.invoke(instance, MRGService.getAppContext());
        } catch (Exception e) {
            MRGSLog.d("DeviceIdentifiers couldn't read the attribution id: " + e);
            return null;
        }
    }
}
