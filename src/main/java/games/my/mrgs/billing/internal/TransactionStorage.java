/*
 * Persists validated transactions as JSON text in an app-wide preferences file, keyed by user and
 * transaction id, and reads them back as StoredTransaction objects. Saving stamps each entry with
 * the time the supplied clock gives. Reading ignores that time and the saved ids and rebuilds the
 * object from its arguments plus the saved validation result. Both directions log and swallow
 * errors, so a missing or broken entry reads as null and a failed save writes nothing.
 */
package games.my.mrgs.billing.internal;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

import org.json.JSONObject;

import java.util.function.Supplier;

/**
 * Keeps validated transactions per user, with the server time they were saved at, so a purchase
 * that the store delivers again is answered without another validation.
 */
public final class TransactionStorage {
    private static final String PREFERENCES = "mrgs_billing_transactions";
    private final Supplier<Long> serverTime;

    public TransactionStorage(@NonNull Supplier<Long> serverTime) {
        this.serverTime = serverTime;
    }

    @Nullable
    public StoredTransaction getTransaction(String transactionId, String userId) {
        // Absent key gives null here, and so null to the caller.
        final String stored = preferences().getString(key(transactionId, userId), null);
        if (stored == null) return null;
        try {
            final JSONObject json = new JSONObject(stored);
            // Only validationResult is read back; an entry without it throws and reads as null.
            return new StoredTransaction(transactionId, userId, json.getJSONObject("validationResult"));
        } catch (Exception e) {
            MRGSLog.error("MRGSBilling unreadable stored transaction", e);
            return null;
        }
    }

    public void saveTransaction(@NonNull StoredTransaction transaction) {
        try {
            final JSONObject json = new JSONObject()
                    .put("transactionId", transaction.getTransactionId())
                    .put("userId", transaction.getUserId())
                    .put("timestamp", serverTime.get())
                    .put("validationResult", transaction.getValidationResult());
            preferences().edit().putString(key(transaction.getTransactionId(), transaction.getUserId()), json.toString()).apply();
        } catch (Exception e) {
            MRGSLog.error("MRGSBilling couldn't store transaction", e);
        }
    }

    private static String key(String transactionId, String userId) {
        // User "u1" and transaction "t9" give the key "u1/t9", so one transaction saved for two
        // users makes two entries.
        return userId + "/" + transactionId;
    }

    private static SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE. The context is fetched from MRGService on every call, so it must
        // be set before any read or write.
        return MRGService.getAppContext().getSharedPreferences(PREFERENCES, 0);
    }
}
