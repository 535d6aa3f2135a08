package games.my.mrgs.internal.api;

import games.my.mrgs.MRGSLog;

import java.io.IOException;

/**
 * Sends a request again, up to its maxAttempts, after a transport error or a 5xx answer;
 * waits 1 s, 2 s, ... between attempts. Requests without retry go out once.
 */
public final class RetryRequestInterceptorV2 implements Interceptor {
    private final long baseDelayMillis;

    public RetryRequestInterceptorV2() {
        this(1000L);
    }

    RetryRequestInterceptorV2(long baseDelayMillis) {
        this.baseDelayMillis = baseDelayMillis;
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest request = chain.request();
        int attempts = request.maxAttempts();
        for (int attempt = 1; ; attempt++) {
            try {
                HttpResponse response = chain.proceed(request);
                if (response.code() < 500 || attempt >= attempts) {
                    return response;
                }
                MRGSLog.d("RetryRequestInterceptorV2: " + response.code() + " from " + request.url() + ", attempt " + attempt);
            } catch (IOException e) {
                if (attempt >= attempts) {
                    throw e;
                }
                MRGSLog.d("RetryRequestInterceptorV2: " + e + ", attempt " + attempt);
            }
            try {
                Thread.sleep(baseDelayMillis * attempt);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Retry interrupted", e);
            }
        }
    }
}
