// Stand-in for the MyGames login site that the MyGames sign-in opens in a browser tab: a small HTTP server on this
// machine's loopback. The user signed in on the site is whoever signIn() names; the game-services stand-in asks it
// to confirm the session tokens that it hands out. Not the real site.
package mrgs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET /login?client_id=..&redirect_uri=.. redirects (302) to redirect_uri?sessionToken=..&userId=.. for the signed-in
 * user, or to redirect_uri?error=access_denied when nobody is signed in. Each token confirms once.
 */
public final class MyGamesLoginServer implements AutoCloseable {
    /** What confirm() found for a token. */
    public enum Confirmation { CONFIRMED, ALREADY_USED, UNKNOWN }

    private final HttpServer server;
    private volatile JSONObject user;
    private final Map<String, JSONObject> issued = Collections.synchronizedMap(new HashMap<>());
    private final Set<String> used = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> usersWithProfile = Collections.synchronizedSet(new HashSet<>());

    public MyGamesLoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login", this::login);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The user signs in on the site with this id and these profile fields (nickname, first_name, gender...). */
    public void signIn(String userId, JSONObject profileFields) throws JSONException {
        user = new JSONObject().put("user_id", userId).put("profile_fields", profileFields);
    }

    /** The user's data for a token the site handed out, once. */
    public Confirmation confirm(String sessionToken, JSONObject[] userOut) {
        JSONObject owner = issued.get(sessionToken);
        if (owner == null) {
            return Confirmation.UNKNOWN;
        }
        if (!used.add(sessionToken)) {
            return Confirmation.ALREADY_USED;
        }
        usersWithProfile.add(owner.optString("user_id"));
        userOut[0] = owner;
        return Confirmation.CONFIRMED;
    }

    /** Whether the user has signed in to the game through the site. */
    public boolean hasProfile(String userId) {
        return usersWithProfile.contains(userId);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw != null ? raw.split("&") : new String[0]) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String redirect = query.get("redirect_uri");
        if (redirect == null || query.get("client_id") == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        JSONObject current = user;
        String result;
        if (current == null) {
            result = "error=access_denied";
        } else {
            String token = UUID.randomUUID().toString();
            issued.put(token, current);
            result = "sessionToken=" + token + "&userId=" + URLEncoder.encode(current.optString("user_id"), StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + result);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }
}
