/*
 * Parses the auth answer once, in the constructor, into two nullable parts. The token exists only
 * when the answer holds a nested token object; inside it, missing fields become empty strings
 * rather than null, matching their NonNull marks.
 */
package games.my.mrgs.support.internal.api.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/** The support auth answer: the widget's auth code and the Centrifuge tokens. */
public final class Auth {
    @Nullable
    private final String code;
    @Nullable
    private final Token token;

    public Auth(@NonNull JSONObject json) {
        String value = json.optString("code");
        // optString returns an empty string for a missing key, so emptiness is the absence test,
        // and an explicitly empty code also becomes null.
        code = value.isEmpty() ? null : value;
        JSONObject tokenJson = json.optJSONObject("token");
        token = tokenJson != null ? new Token(tokenJson) : null;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    @Nullable
    public Token getToken() {
        return token;
    }

    public static final class Token {
        @NonNull
        private final String request;
        @NonNull
        private final String centrifuge;

        Token(@NonNull JSONObject json) {
            request = json.optString("request");
            centrifuge = json.optString("centrifuge");
        }

        @NonNull
        public String getRequest() {
            return request;
        }

        @NonNull
        public String getCentrifuge() {
            return centrifuge;
        }
    }
}
