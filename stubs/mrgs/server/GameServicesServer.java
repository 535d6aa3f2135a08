// Stand-in for the game-services server that the SDK (games.my.mrgs) talks to: a small HTTP server on this
// machine's loopback, answering each request from what it carries and from what it was told (the project's
// secret and current agreement). Not the real server.
package mrgs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vk.auth.api.standin.SignInApiServer;
import com.vk.auth.api.standin.VkSilentTokens;

import games.my.support.server.SupportServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes, under /{projectId}:
 * GET  /gdpr/compliance/  the rules for the caller's country (from Accept-Language): GDPR in the EU, PIPA in Korea;
 * POST /gdpr/accept/, /tracker/events/, /queue/?action=X (BankCheckReceipt: a store receipt, refused unless paid),
 *      /purchases/validateGooglePurchase/ (refused unless paid),
 *      /support/deleteProfile/ (opens a deletion ticket for the user), /support/cancelProfileDeletion/ (closes it),
 *      /myGamesAuth/checkConfirm/ (exchanges a MyGames login site's session token: 410 once used);
 * GET  /subscriptions/get/  whether the MyGames user has a profile in the game.
 * POST /myGamesBilling/products/ (the web store's products among those asked for), /myGamesBilling/storeInfo/
 *      (whether the web store sells in the player's region), /myGamesBilling/verifyPurchase/ (no payment is ever
 *      taken here, so every purchase token is refused).
 * POST /vkid/exchangeSilentToken (form token, uuid): a silent token of VK's table (VkSilentTokens: what the VK app hands
 *      out, or issueVkSilentToken) for the user's access token (a session of VK's sign-in API, SignInApiServer); each
 *      silent token once; a partial one answers 403.
 * The queue's action my_games_support_auth is the support's sign-in (useSupport) for the body's user_id.
 * Every POST must carry X-MRGS-Sign = hex HMAC-SHA256(secret, method \n url \n X-MRGS-Time \n body), else 401.
 */
public final class GameServicesServer implements AutoCloseable {
    private static final Set<String> EU = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT",
            "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    /** Whether a receipt was paid: no payment is taken here, so none is until test code sets one. */
    public interface Payment {
        boolean paid(JSONObject receipt);
    }

    public volatile Payment payment = receipt -> false;

    /** One request as it arrived. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;
        public final int status;

        Received(String method, String path, String query, Map<String, String> headers, String body, int status) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.status = status;
        }
    }

    private final HttpServer server;
    private final String secret;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private volatile int agreementVersion = 1;
    private volatile long agreementTime = System.currentTimeMillis() / 1000L;
    private volatile String publisher = "";
    private volatile int publisherAgreementVersion;
    private volatile int failuresLeft;
    private volatile String failingEndpoint;
    /** Open account-deletion tickets: id to user id. */
    private final Map<Long, String> deletionTickets = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile MyGamesLoginServer myGamesLogin;
    private volatile SupportServer support;
    /** The MyGames web store's products by id, and the countries it sells in. */
    private final Map<String, JSONObject> myGamesProducts = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<String> myGamesCountries = Collections.synchronizedSet(new HashSet<>());

    /** Listens on 127.0.0.1 at a free port. */
    public GameServicesServer(String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A new agreement the project publishes: later compliance answers carry it. */
    public void publishAgreement(int version, String newPublisher, int changingVersion) {
        agreementVersion = version;
        agreementTime = System.currentTimeMillis() / 1000L;
        publisher = newPublisher;
        publisherAgreementVersion = changingVersion;
    }

    /** The next n requests to this endpoint (e.g. "/queue/") get 503, as while it is down for maintenance. */
    public void failNext(int n, String endpoint) {
        failingEndpoint = endpoint;
        failuresLeft = n;
    }

    /** The MyGames login site whose session tokens this server exchanges. */
    public void useMyGamesLogin(MyGamesLoginServer login) {
        myGamesLogin = login;
    }

    /** The support server whose sign-in answers the queue's my_games_support_auth. */
    public void useSupport(SupportServer support) {
        this.support = support;
    }

    /** A product the MyGames web store sells: type "cons", "nonc" or "subs". */
    public void offerMyGamesProduct(String productId, String type, String title, String price) throws JSONException {
        myGamesProducts.put(productId, new JSONObject().put("productId", productId).put("type", type)
                .put("title", title).put("price", price));
    }

    /** The MyGames web store sells in these countries (ISO codes). */
    public void sellMyGamesIn(String... countries) {
        for (String country : countries) {
            myGamesCountries.add(country.toUpperCase(Locale.ROOT));
        }
    }

    /** A silent token that VK's fast login hands the game for [userId] on the device [uuid], as VK would issue it. */
    public String issueVkSilentToken(long userId, String uuid) {
        return VkSilentTokens.INSTANCE.issue(userId, uuid, false);
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        URI uri = exchange.getRequestURI();
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
        }
        int status;
        String answer;
        try {
            String[] target = route(uri.getPath());
            if (failuresLeft > 0 && target != null && target[1].equals(failingEndpoint)) {
                failuresLeft--;
                status = 503;
                answer = error("maintenance");
            } else if ("POST".equals(exchange.getRequestMethod()) && !signed(exchange, uri, headers, body)) {
                status = 401;
                answer = error("bad signature");
            } else {
                String[] route = route(uri.getPath());
                if (route == null) {
                    status = 404;
                    answer = error("no such endpoint");
                } else {
                    String[] result = answer(route[0], route[1], exchange.getRequestMethod(), query(uri.getRawQuery()), headers, body);
                    status = Integer.parseInt(result[0]);
                    answer = result[1];
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = error("bad json: " + e.getMessage());
        }
        received.add(new Received(exchange.getRequestMethod(), uri.getPath(), uri.getRawQuery(), headers, body, status));
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** {projectId, rest of the path}. */
    private static String[] route(String path) {
        String trimmed = path.startsWith("/") ? path.substring(1) : path;
        int slash = trimmed.indexOf('/');
        return slash <= 0 ? null : new String[]{trimmed.substring(0, slash), trimmed.substring(slash)};
    }

    private String[] answer(String projectId, String endpoint, String method, Map<String, String> query, Map<String, String> headers,
                            String body) throws JSONException {
        long now = System.currentTimeMillis() / 1000L;
        if ("/queue/".equals(endpoint) && "my_games_support_auth".equals(query.get("action"))) {
            return supportAuth(new JSONObject(body));
        }
        switch (endpoint) {
            case "/gdpr/compliance/": {
                String country = country(headers.get("accept-language"));
                JSONObject rules = new JSONObject()
                        .put("country", country)
                        .put("showGDPR", EU.contains(country) ? 1 : 0)
                        .put("showPIPA", "KR".equals(country) ? 1 : 0)
                        .put("gdprVersion", agreementVersion)
                        .put("gdprTime", agreementTime)
                        .put("newPublisher", publisher)
                        .put("changingGdprVersion", publisherAgreementVersion);
                return ok(new JSONObject().put("response", rules).put("serverTimeUnix", now));
            }
            case "/gdpr/accept/": {
                JSONObject accepted = new JSONObject(body);
                return ok(new JSONObject().put("action", "gdprAccept")
                        .put("response", new JSONObject().put("accepted", accepted.getInt("gdprVersion"))));
            }
            case "/tracker/events/": {
                JSONArray events = new JSONObject(body).getJSONArray("events");
                return ok(new JSONObject().put("action", "trackerEvents")
                        .put("response", new JSONObject().put("received", events.length())));
            }
            case "/queue/": {
                String action = query.get("action");
                if (action == null) {
                    return new String[]{"400", error("action is missing")};
                }
                if ("BankCheckReceipt".equals(action)) {
                    return ok(new JSONObject().put("action", action).put("response", checkReceipt(new JSONObject(body))));
                }
                return ok(new JSONObject().put("action", action).put("response", new JSONObject(body)));
            }
            case "/purchases/validateGooglePurchase/":
                return validateGooglePurchase(new JSONObject(body));
            case "/support/deleteProfile/": {
                JSONObject request = new JSONObject(body);
                long id = deletionTickets.size() + 1000L;
                deletionTickets.put(id, request.getString("userId"));
                return ok(new JSONObject().put("action", "support_deleteProfile").put("response", new JSONObject()
                        .put("ticket", new JSONObject().put("id", id).put("status", "deletion_requested"))));
            }
            case "/support/cancelProfileDeletion/": {
                JSONObject request = new JSONObject(body);
                long id = request.getLong("ticketId");
                JSONArray closed = new JSONArray();
                if (request.getString("userId").equals(deletionTickets.get(id))) {
                    deletionTickets.remove(id);
                    closed.put(new JSONObject().put("id", id).put("status", "deletion_canceled"));
                }
                return ok(new JSONObject().put("action", "support_cancelProfileDeletion")
                        .put("response", new JSONObject().put("tickets", closed)));
            }
            case "/vkid/exchangeSilentToken": {
                Map<String, String> form = query(body);
                VkSilentTokens.Silent silent = VkSilentTokens.INSTANCE.peek(form.get("token"));
                if (silent == null || !silent.getUuid().equals(form.get("uuid"))) {
                    return new String[]{"400", error("unknown silent token")};
                }
                if (silent.getPartial()) {
                    return new String[]{"403", error("partial silent token: the user's password must extend it")};
                }
                VkSilentTokens.INSTANCE.take(form.get("token"));
                return ok(new JSONObject().put("response", new JSONObject()
                        .put("access_token", SignInApiServer.openSession(silent.getUserId())).put("user_id", silent.getUserId())));
            }
            case "/myGamesAuth/checkConfirm/":
                return checkConfirm(new JSONObject(body));
            case "/myGamesBilling/products/": {
                JSONArray ids = new JSONObject(body).getJSONArray("productIds");
                JSONArray products = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject product = myGamesProducts.get(ids.getString(i));
                    if (product != null) {
                        products.put(new JSONObject(product.toString()).put("marketUrl", baseUrl() + projectId
                                + "/myGamesBilling/pay/?sku=" + ids.getString(i)));
                    }
                }
                return ok(new JSONObject().put("response", new JSONObject().put("products", products)));
            }
            case "/myGamesBilling/storeInfo/":
                return storeInfo(new JSONObject(body), headers);
            case "/myGamesBilling/verifyPurchase/":
                return new String[]{"400", error("no payment for purchase token "
                        + new JSONObject(body).optString("marketPurchaseToken"))};
            case "/subscriptions/get/": {
                MyGamesLoginServer login = myGamesLogin;
                boolean known = login != null && login.baseUrl().equals(query.get("host"));
                return ok(new JSONObject().put("response", new JSONObject()
                        .put("exist_profile", known && login.hasProfile(String.valueOf(query.get("userId"))))));
            }
            default:
                return new String[]{"404", error("no such endpoint " + endpoint)};
        }
    }

    /** The support's sign-in for the user: a widget code and the request and centrifuge tokens. */
    private String[] supportAuth(JSONObject request) throws JSONException {
        SupportServer server = support;
        String userId = request.optString("user_id");
        if (server == null || userId.isEmpty()) {
            return new String[]{"400", error(server == null ? "no support server" : "user_id is required")};
        }
        return ok(new JSONObject().put("action", "my_games_support_auth").put("response", server.signIn(userId)));
    }

    /** The custom store's country decides first, then the store's, then the caller's locale. */
    private String[] storeInfo(JSONObject request, Map<String, String> headers) throws JSONException {
        String source = "customStore";
        String country = request.optString("customStoreCountryCode");
        if (country.isEmpty()) {
            source = "store";
            country = request.optString("storeCountryCode");
        }
        if (country.isEmpty()) {
            source = "geoIp";
            country = country(headers.get("accept-language"));
        }
        country = country.toUpperCase(Locale.ROOT);
        return ok(new JSONObject().put("response", new JSONObject().put("available", myGamesCountries.contains(country))
                .put("countryCode", country).put("decisionSource", source)));
    }

    private String[] checkConfirm(JSONObject request) throws JSONException {
        MyGamesLoginServer login = myGamesLogin;
        if (login == null || !login.baseUrl().equals(request.optString("host"))) {
            return new String[]{"400", error("unknown login host")};
        }
        JSONObject[] user = new JSONObject[1];
        switch (login.confirm(request.getString("sessionToken"), user)) {
            case ALREADY_USED:
                return new String[]{"410", error("session token already used")};
            case UNKNOWN:
                return new String[]{"400", error("unknown session token")};
            default:
                return ok(new JSONObject().put("response", new JSONObject()
                        .put("accessToken", java.util.UUID.randomUUID().toString())
                        .put("refreshToken", java.util.UUID.randomUUID().toString())
                        .put("expires_in", 3600)
                        .put("userData", user[0])));
        }
    }

    /** The receipt comes back as its check's answer, with an error unless it was paid. */
    private JSONObject checkReceipt(JSONObject receipt) throws JSONException {
        JSONObject answer = new JSONObject(receipt.toString());
        return payment.paid(receipt) ? answer : answer.put("error", "no payment for transaction " + receipt.optString("transactionId"));
    }

    /** Valid when it was paid and the store's receipt names the same token and products as the request. */
    private String[] validateGooglePurchase(JSONObject request) throws JSONException {
        String token = request.optString("purchaseToken");
        JSONArray products = request.optJSONArray("productIds");
        JSONObject receipt = request.optJSONObject("transactionReceipt");
        if (token.isEmpty() || products == null || products.length() == 0 || receipt == null) {
            return new String[]{"400", error("purchaseToken, productIds and transactionReceipt are required")};
        }
        JSONArray receiptProducts = receipt.optJSONArray("productIds");
        if (!token.equals(receipt.optString("purchaseToken"))
                || receiptProducts == null || !receiptProducts.toString().equals(products.toString())) {
            return new String[]{"400", error("receipt doesn't match the purchase")};
        }
        if (!payment.paid(request)) {
            return new String[]{"400", error("no payment for purchase token " + token)};
        }
        return ok(new JSONObject().put("response", new JSONObject()
                .put("purchaseToken", token)
                .put("productIds", products)
                .put("orderId", receipt.optString("orderId"))
                .put("isSubscription", request.optBoolean("isSubscription"))));
    }

    private boolean signed(HttpExchange exchange, URI uri, Map<String, String> headers, String body) {
        String sign = headers.get("x-mrgs-sign");
        String time = headers.get("x-mrgs-time");
        if (sign == null || time == null) {
            return false;
        }
        String url = baseUrl().substring(0, baseUrl().length() - 1) + uri.getRawPath()
                + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        return sign.equals(hmac(exchange.getRequestMethod() + "\n" + url + "\n" + time + "\n" + body));
    }

    private String hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String country(String acceptLanguage) {
        if (acceptLanguage == null) {
            return "";
        }
        String first = acceptLanguage.split(",")[0].trim();
        int dash = first.indexOf('-');
        return dash > 0 ? first.substring(dash + 1).toUpperCase(Locale.ROOT) : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static String[] ok(JSONObject json) {
        return new String[]{"200", json.toString()};
    }

    private static String error(String message) {
        return "{\"error\":\"" + message.replace("\"", "'") + "\"}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
