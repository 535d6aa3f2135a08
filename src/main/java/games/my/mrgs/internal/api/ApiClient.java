package games.my.mrgs.internal.api;

/**
 * Binds requests to a client that sends them.
 */
public interface ApiClient {
    Call newCall(HttpRequest request);
}
