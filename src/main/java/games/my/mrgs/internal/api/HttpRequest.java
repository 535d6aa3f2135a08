package games.my.mrgs.internal.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request of the SDK. Immutable; newBuilder() gives a copy to change.
 */
public final class HttpRequest {
    private final String url;
    private final String method;
    private final RequestBody body;
    private final Map<String, String> headers;
    private final boolean retryable;
    private final int maxAttempts;
    private final long connectTimeoutMillis;
    private final long readTimeoutMillis;
    private final long writeTimeoutMillis;

    HttpRequest(RequestBuilder builder) {
        if (builder.url == null || builder.url.isEmpty()) {
            throw new IllegalArgumentException("url cannot be null or empty");
        }
        this.url = builder.url;
        this.method = builder.method != null ? builder.method : (builder.body != null ? "POST" : "GET");
        this.body = builder.body;
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
        this.retryable = builder.retryable;
        this.maxAttempts = builder.maxAttempts;
        this.connectTimeoutMillis = builder.connectTimeoutMillis;
        this.readTimeoutMillis = builder.readTimeoutMillis;
        this.writeTimeoutMillis = builder.writeTimeoutMillis;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public RequestBody body() {
        return body;
    }

    public Map<String, String> headers() {
        return headers;
    }

    /** Whether the transfer queue puts it back after a failed send. */
    public boolean isRetryable() {
        return retryable;
    }

    /** Sends that RetryRequestInterceptorV2 may make, 1 when retry is off. */
    public int maxAttempts() {
        return maxAttempts;
    }

    public long connectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public long readTimeoutMillis() {
        return readTimeoutMillis;
    }

    public long writeTimeoutMillis() {
        return writeTimeoutMillis;
    }

    public RequestBuilder newBuilder() {
        RequestBuilder builder = new RequestBuilder().url(url);
        builder.method = method;
        builder.body = body;
        builder.headers.putAll(headers);
        builder.retryable = retryable;
        builder.maxAttempts = maxAttempts;
        builder.connectTimeoutMillis = connectTimeoutMillis;
        builder.readTimeoutMillis = readTimeoutMillis;
        builder.writeTimeoutMillis = writeTimeoutMillis;
        return builder;
    }

    /** The form PendingRequestStore keeps it in. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject()
                .put("url", url)
                .put("method", method)
                .put("headers", new JSONObject(headers))
                .put("retryable", retryable)
                .put("maxAttempts", maxAttempts);
        // Only a request's own timeouts are kept; 0 means the client's and is left out.
        if (connectTimeoutMillis > 0) json.put("connectTimeoutMillis", connectTimeoutMillis);
        if (readTimeoutMillis > 0) json.put("readTimeoutMillis", readTimeoutMillis);
        if (writeTimeoutMillis > 0) json.put("writeTimeoutMillis", writeTimeoutMillis);
        if (body != null) {
            json.put("contentType", body.contentType().name()).put("content", body.content());
        }
        return json;
    }

    public static HttpRequest fromJson(JSONObject json) throws JSONException {
        RequestBuilder builder = new RequestBuilder().url(json.getString("url"));
        builder.method = json.getString("method");
        if (json.has("content")) {
            builder.body = RequestBody.create(MediaType.valueOf(json.getString("contentType")), json.getString("content"));
        }
        JSONObject headers = json.optJSONObject("headers");
        if (headers != null) {
            for (java.util.Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.header(key, headers.getString(key));
            }
        }
        builder.retryable = json.optBoolean("retryable", true);
        builder.maxAttempts = json.optInt("maxAttempts", 1);
        builder.connectTimeoutMillis = json.optLong("connectTimeoutMillis", 0L);
        builder.readTimeoutMillis = json.optLong("readTimeoutMillis", 0L);
        builder.writeTimeoutMillis = json.optLong("writeTimeoutMillis", 0L);
        return builder.build();
    }

    @Override
    public String toString() {
        return "HttpRequest{" + method + " " + url + "}";
    }

    public static final class RequestBody {
        private final MediaType contentType;
        private final String content;

        private RequestBody(MediaType contentType, String content) {
            this.contentType = contentType;
            this.content = content;
        }

        public static RequestBody create(MediaType contentType, String content) {
            return new RequestBody(contentType, content != null ? content : "");
        }

        public MediaType contentType() {
            return contentType;
        }

        public String content() {
            return content;
        }
    }

    public static final class RequestBuilder {
        private String url;
        private String method;
        private RequestBody body;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private boolean retryable = true;
        private int maxAttempts = 1;
        private long connectTimeoutMillis;
        private long readTimeoutMillis;
        private long writeTimeoutMillis;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder get() {
            this.method = "GET";
            this.body = null;
            return this;
        }

        public RequestBuilder post(RequestBody body) {
            this.method = "POST";
            this.body = body;
            return this;
        }

        public RequestBuilder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public RequestBuilder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public RequestBuilder retryable(boolean retryable) {
            this.retryable = retryable;
            return this;
        }

        public RequestBuilder maxAttempts(int maxAttempts) {
            this.maxAttempts = Math.max(1, maxAttempts);
            return this;
        }

        public RequestBuilder connectTimeout(long millis) {
            this.connectTimeoutMillis = millis;
            return this;
        }

        public RequestBuilder readTimeout(long millis) {
            this.readTimeoutMillis = millis;
            return this;
        }

        public RequestBuilder writeTimeout(long millis) {
            this.writeTimeoutMillis = millis;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
