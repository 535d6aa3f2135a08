package games.my.mrgs.utils;

import android.content.Context;

/**
 * Looks the app's resources up by name.
 */
public final class MRGSResources {
    private MRGSResources() {
    }

    /** 0 when the app has no string of that name. */
    public static int getStringIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
