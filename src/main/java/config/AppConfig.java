package config;

/**
 * The running app's identity as the SDK sees it: project id and secret, version and build, deep link base.
 * The service installs the one instance when it starts.
 */
public abstract class AppConfig {
    private static volatile AppConfig instance;

    public static AppConfig getInstance() {
        AppConfig config = instance;
        if (config == null) {
            throw new IllegalStateException("MRGService is not initialized");
        }
        return config;
    }

    public static void install(AppConfig config) {
        instance = config;
    }

    public abstract String getAppId();

    public abstract String getAppSecret();

    public String getSecret() {
        return getAppSecret();
    }

    public abstract String getVersion();

    public abstract String getBuild();

    public abstract String getBaseDeeplinkScheme();

    /** The project's domain on the game-services server, under which its endpoints stand: its project id. */
    public String getDomain() {
        return getAppId();
    }
}
