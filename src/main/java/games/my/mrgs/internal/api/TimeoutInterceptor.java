/*
 * Runs as one link of the interceptor chain: it rebuilds the request, proceeds with the rebuilt
 * copy, and rewraps only a SocketTimeoutException, so every other IOException passes through
 * unchanged.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Gives a request without its own timeouts the client's, and names the request in a timeout error.
 */
public final class TimeoutInterceptor implements Interceptor {
    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest request = chain.request();
        HttpRequest.RequestBuilder builder = request.newBuilder();
        // Zero or a negative value counts as unset, so a request asking for 0 gets the chain's
        // timeout.
        if (request.connectTimeoutMillis() <= 0) {
            builder.connectTimeout(chain.connectTimeoutMillis());
        }
        if (request.readTimeoutMillis() <= 0) {
            builder.readTimeout(chain.readTimeoutMillis());
        }
        try {
            return chain.proceed(builder.build());
        } catch (SocketTimeoutException e) {
            SocketTimeoutException named = new SocketTimeoutException("Timeout: " + request.url() + " " + e.getMessage());
            // The original exception stays as the cause, so its stack trace survives the rewrap.
            named.initCause(e);
            throw named;
        }
    }
}
