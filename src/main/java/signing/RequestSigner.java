/*
 * Adds app id, time and signature headers to requests for the configured host and returns others
 * as given; SigningInterceptor calls sign for each outgoing request.
 */
package signing;

import games.my.mrgs.Clock;
import games.my.mrgs.internal.Host;
import games.my.mrgs.internal.api.HttpRequest;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests to the game-services server with the project's secret:
 * X-MRGS-Sign = hex HMAC-SHA256(secret, method \n url \n time \n body). Requests to other hosts go unsigned.
 */
public final class RequestSigner {
    public static final String HEADER_APP_ID = "X-MRGS-AppId";
    public static final String HEADER_TIME = "X-MRGS-Time";
    public static final String HEADER_SIGN = "X-MRGS-Sign";

    private final String appId;
    private final String appSecret;
    private final Host host;

    public RequestSigner(String appId, String appSecret, Host host) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.host = host;
    }

    public HttpRequest sign(HttpRequest request) {
        // Only urls that begin with the host's base url are signed.
        if (!request.url().startsWith(host.getBaseUrl())) {
            return request;
        }
        // An existing time header is kept so the signature covers the time the server receives;
        // otherwise Clock.now() is used.
        String time = request.headers().containsKey(HEADER_TIME)
                ? request.headers().get(HEADER_TIME) : String.valueOf(Clock.now());
        // A request without a body signs an empty body, so the signed string ends with the newline
        // after time.
        String body = request.body() != null ? request.body().content() : "";
        return request.newBuilder()
                .header(HEADER_APP_ID, appId)
                .header(HEADER_TIME, time)
                .header(HEADER_SIGN, signature(appSecret, request.method(), request.url(), time, body))
                .build();
    }

    /**
     * Static so it can be used without a signer; e.g. method GET, url U, time 100 and no body sign
     * the UTF-8 bytes of GET\nU\n100\n.
     */
    public static String signature(String secret, String method, String url, String time, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((method + "\n" + url + "\n" + time + "\n" + body).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so the 32-byte digest gives 64 lowercase hex digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
