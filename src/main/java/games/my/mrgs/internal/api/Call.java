package games.my.mrgs.internal.api;

import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.IOException;

/** A request bound to a client, run once: here (execute) or on a background thread (enqueue). */
public final class Call {
    private final HttpClient client;
    private final HttpRequest request;

    Call(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public HttpRequest request() {
        return request;
    }

    public HttpResponse execute() throws IOException {
        return client.proceed(request, 0);
    }

    public void enqueue(final ResponseCallback callback) {
        MRGSThreadUtil.invokeInBackground(() -> {
            HttpResponse response;
            try {
                response = execute();
            } catch (IOException e) {
                callback.onFailure(this, e);
                return;
            }
            callback.onResponse(this, response);
        });
    }
}
