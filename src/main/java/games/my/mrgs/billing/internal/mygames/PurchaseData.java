/*
 * Wraps one purchase's JSON as the web store sends it. The constructor throws on text that isn't a
 * JSON object, and each getter reads its field leniently, giving an empty string or 0 when it is
 * missing.
 */
package games.my.mrgs.billing.internal.mygames;

import androidx.annotation.NonNull;

import games.my.mrgs.billing.MRGSBillingEntities;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase the web store reports: its product, token, payload and state (1 purchased). */
public final class PurchaseData implements MRGSBillingEntities.MRGSBankTransaction {
    private final JSONObject json;

    public PurchaseData(@NonNull String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getMarketPurchaseToken() {
        return json.optString("marketPurchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    @Override
    public String getTransactionId() {
        // The market token doubles as the transaction id, so purchases without a token share the
        // empty id.
        return getMarketPurchaseToken();
    }

    public String getOriginalJson() {
        // Serializes the parsed object again rather than returning the input text, so spacing and
        // key order may differ from what was received.
        return json.toString();
    }
}
