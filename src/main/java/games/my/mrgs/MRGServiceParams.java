/*
 * Holds what the game passes to MRGService.service when it starts the SDK. The app id, app secret
 * and platform are set by the constructor and can't change afterwards. The other settings are
 * optional and mutable, and each is changed through its own setter.
 */
package games.my.mrgs;

/**
 * What the game passes when it starts the SDK.
 */
public final class MRGServiceParams {
    private final String appId;
    private final String appSecret;
    private final MRGSPlatform platform;
    /**
     * Both flags stay false unless the game sets them.
     */
    private boolean debuggable;
    private boolean crashReportEnabled;
    /**
     * Stays null unless setHost is called.
     */
    private String host;
    private String baseDeeplinkScheme;

    public MRGServiceParams(String appId, String appSecret, MRGSPlatform platform) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.platform = platform;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public MRGSPlatform getPlatform() {
        return platform;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public boolean isCrashReportEnabled() {
        return crashReportEnabled;
    }

    public void setCrashReportEnabled(boolean crashReportEnabled) {
        this.crashReportEnabled = crashReportEnabled;
    }

    /** Base URL of the game-services server; null uses the manifest's games.my.mrgs.host meta-data. */
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getBaseDeeplinkScheme() {
        return baseDeeplinkScheme;
    }

    public void setBaseDeeplinkScheme(String baseDeeplinkScheme) {
        this.baseDeeplinkScheme = baseDeeplinkScheme;
    }
}
