package games.my.mrgs.internal;

/**
 * The game-services hosts: the API (HostProvider) and the legal pages. Each legal URL ends with a
 * "lang=" parameter that callers complete with the language.
 */
public interface HostConfig extends HostProvider {
    String getPrivacyPolicyUrl();

    String getUserAgreementUrl();
}
