/*
 * An immutable answer value, made only through its Builder. The builder starts with code 0 and an
 * empty message, and setMessage turns null into an empty string. So getResponseMessage never
 * returns null, and an unset code reads as OK.
 */
package games.my.mrgs.billing.internal.mygames;

import androidx.annotation.NonNull;

/** The web store's answer: a response code (0 OK, 1 cancelled, 5 failed, 6 internal error) and its message. */
public final class MyGamesAuthResult {
    private final int responseCode;
    private final String responseMessage;

    private MyGamesAuthResult(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    @NonNull
    public String getResponseMessage() {
        return responseMessage;
    }

    @NonNull
    @Override
    public String toString() {
        // Shown in logs as, for example, MyGamesAuthResult{code=1, message=}.
        return "MyGamesAuthResult{code=" + responseCode + ", message=" + responseMessage + "}";
    }

    public static final class Builder {
        /**
         * An unset code stays 0.
         */
        private int responseCode;
        private String message = "";

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setMessage(String message) {
            // Null is stored as "" to keep the message's non-null promise.
            this.message = message == null ? "" : message;
            return this;
        }

        public MyGamesAuthResult build() {
            return new MyGamesAuthResult(responseCode, message);
        }
    }
}
