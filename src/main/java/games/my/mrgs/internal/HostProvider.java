package games.my.mrgs.internal;

/**
 * Makes the URL of a game-services API path for the locale the request is made in.
 */
public interface HostProvider {
    String buildUrl(String locale, String path);
}
