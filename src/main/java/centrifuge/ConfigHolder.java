package centrifuge;

import androidx.annotation.Nullable;

/** Holds the Centrifuge config once the game-services config gives one; null until then. */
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

    public void setCentrifugeConfig(@Nullable CentrifugeConfig config) {
        centrifugeConfig = config;
    }
}
