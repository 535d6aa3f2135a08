package centrifuge;

import androidx.annotation.Nullable;

/** The Centrifuge config for the support SDK: none is given, so it stays null and the SDK's defaults hold. */
public final class ConfigHolder {
    private static final ConfigHolder instance = new ConfigHolder();
    @Nullable
    private volatile CentrifugeConfig centrifugeConfig;

    private ConfigHolder() {
    }

    public static ConfigHolder getInstance() {
        return instance;
    }

    @Nullable
    public CentrifugeConfig getCentrifugeConfig() {
        return centrifugeConfig;
    }
}
