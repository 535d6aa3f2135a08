/*
 * Holds one transaction's id, the user it belongs to and the validation JSON the server returned.
 * TransactionStorage builds it from saved text and saves it under the user and id pair.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** A validated transaction kept for its user, with the server's answer. */
public final class StoredTransaction {
    private final String transactionId;
    private final String userId;
    /**
     * Kept as given: the getter hands out this same object, so edits made through it show here
     * too.
     */
    private final JSONObject validationResult;

    public StoredTransaction(@NonNull String transactionId, @NonNull String userId, @NonNull JSONObject validationResult) {
        this.transactionId = transactionId;
        this.userId = userId;
        this.validationResult = validationResult;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUserId() {
        return userId;
    }

    public JSONObject getValidationResult() {
        return validationResult;
    }
}
