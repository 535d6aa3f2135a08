package games.my.mrgs.internal.api;

/**
 * The SDK's client for its game-services server: requests go through the transfer queue's client,
 * with its timeouts, default headers and signature.
 */
public final class MRGSApi implements ApiClient {
    private final HttpClient client;

    public MRGSApi(HttpClient client) {
        this.client = client;
    }

    @Override
    public Call newCall(HttpRequest request) {
        return client.newCall(request);
    }
}
