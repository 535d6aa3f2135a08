package games.my.mrgs.internal.api;

import java.io.IOException;

/** One step a request passes on its way out, and its response on the way back. */
public interface Interceptor {
    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
        HttpRequest request();

        /** The client's own timeouts, for requests that set none. */
        long connectTimeoutMillis();

        long readTimeoutMillis();

        HttpResponse proceed(HttpRequest request) throws IOException;
    }
}
