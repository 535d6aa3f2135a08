package games.my.mrgs.internal;

import config.AppConfig;

import games.my.mrgs.internal.api.HostProvider;

/**
 * The service's settings: one game-services host (the game's params, else the manifest) serves every
 * locale, and the project's API paths lie under its project id.
 */
public final class MRGSSettings implements HostConfig {
    private static final String LEGAL = "https://legal.example/pub/";

    @Override
    public String buildUrl(String locale, String path) {
        return HostProvider.getInstance().getHost().makeEndpoint(AppConfig.getInstance().getAppId(), path);
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return LEGAL + "privacy.php?lang=";
    }

    @Override
    public String getUserAgreementUrl() {
        return LEGAL + "terms.php?lang=";
    }
}
