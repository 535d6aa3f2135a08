package games.my.mrgs.internal.api;

import games.my.mrgs.MRGSLog;

import java.io.IOException;

/** Logs each request and its outcome. */
public final class LoggingInterceptor implements Interceptor {
    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest request = chain.request();
        MRGSLog.d("--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        try {
            HttpResponse response = chain.proceed(request);
            MRGSLog.d("<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1_000_000 + " ms)");
            return response;
        } catch (IOException e) {
            MRGSLog.d("<-- failed " + request.url() + ": " + e);
            throw e;
        }
    }
}
