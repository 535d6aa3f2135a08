package games.my.mrgs;

import java.util.Locale;

/**
 * The SDK's settings that follow the device: the locale its requests are made for.
 */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /** e.g. "en_US". */
    public String getLocale() {
        return Locale.getDefault().toString();
    }
}
