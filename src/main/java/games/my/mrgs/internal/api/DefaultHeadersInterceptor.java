package games.my.mrgs.internal.api;

import java.io.IOException;
import java.util.Locale;

/** Adds the headers every SDK request carries, unless the request set them itself. */
public final class DefaultHeadersInterceptor implements Interceptor {
    static final String USER_AGENT = "MRGService-Android/6.36.0";

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest request = chain.request();
        HttpRequest.RequestBuilder builder = request.newBuilder();
        putIfAbsent(request, builder, "User-Agent", USER_AGENT);
        putIfAbsent(request, builder, "Accept", "application/json");
        putIfAbsent(request, builder, "Accept-Language", Locale.getDefault().toLanguageTag());
        return chain.proceed(builder.build());
    }

    private static void putIfAbsent(HttpRequest request, HttpRequest.RequestBuilder builder, String name, String value) {
        if (!request.headers().containsKey(name)) {
            builder.header(name, value);
        }
    }
}
