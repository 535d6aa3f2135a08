/*
 * Reads and writes the stored server time in private preferences. Each get call wraps a fresh
 * handle on that file, and 0 means no time has been stored.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.content.SharedPreferences;

/** The GDPR part's stored values: the first server time the compliance server reported. */
public final class GdprPreferences {
    private static final String NAME = "games.my.mrgs.gdpr";
    private static final String KEY_SERVER_TIME = "serverTime";
    private final SharedPreferences prefs;

    private GdprPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static GdprPreferences get(Context context) {
        return new GdprPreferences(context.getSharedPreferences(NAME, Context.MODE_PRIVATE));
    }

    public long getServerTime() {
        return prefs.getLong(KEY_SERVER_TIME, 0L);
    }

    public void setServerTime(long serverTime) {
        // apply writes to disk in the background, while the new value can be read back at once.
        prefs.edit().putLong(KEY_SERVER_TIME, serverTime).apply();
    }
}
