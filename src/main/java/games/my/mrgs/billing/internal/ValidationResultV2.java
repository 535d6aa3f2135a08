/*
 * Wraps the server's validation JSON, either fresh from a response or as kept in a
 * StoredTransaction. Fields are read with optString, so a missing one comes back as an empty
 * string.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** The game-services server's answer to a receipt check. */
public final class ValidationResultV2 {
    private final JSONObject json;

    public ValidationResultV2(@NonNull JSONObject json) {
        this.json = json;
    }

    public ValidationResultV2(@NonNull StoredTransaction transaction) {
        this(transaction.getValidationResult());
    }

    public String getMessage() {
        return json.optString("message");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public JSONObject getOriginalJson() {
        // Returns the wrapped object itself, not a copy.
        return json;
    }
}
