/*
 * Wraps a purchase JSON object in an immutable view. The constructor rejects a missing or empty
 * "productID" and reads the other fields with defaults. Price and currency come from the nested
 * "purchasePrice" object when it exists. The original object is kept and exposed as given. type is
 * not read from the JSON; only setType assigns it.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONObject;

public final class Purchase2 {

    /**
     * JSON keys read by the constructor. The amount and currency keys are looked up inside the
     * "purchasePrice" object.
     */
    private static final String KEY_PRODUCT_ID = "productID";
    private static final String KEY_PAYMENT_ID = "paymentID";
    private static final String KEY_PURCHASE_TIME = "purchaseTime";
    private static final String KEY_PURCHASE_TOKEN = "purchaseToken";
    private static final String KEY_SIGNED_REQUEST = "signedRequest";
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";
    private static final String KEY_IS_CONSUMED = "isConsumed";
    private static final String KEY_PURCHASE_PRICE = "purchasePrice";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_CURRENCY = "currency";

    private final String sku;
    private final String paymentId;
    private final long purchaseTime;
    private final String purchaseToken;
    private final String signedRequest;
    private final String developerPayload;
    private final boolean consumed;
    /**
     * The object passed to from(), kept by reference, not copied.
     */
    private final JSONObject originalPurchase;
    private final String price;
    private final String currency;
    /**
     * Not read from the JSON; it is null until setType is called.
     */
    @Deprecated
    private String type;

    @NonNull
    public static Purchase2 from(@NonNull JSONObject json) {
        return new Purchase2(json);
    }

    /**
     * Example: {"productID": ""} or an object without "productID" throws IllegalArgumentException.
     * Every other field falls back to a default instead of failing.
     */
    private Purchase2(@NonNull JSONObject jsonObject) {
        this.originalPurchase = jsonObject;

        // A missing key yields "", which the check below rejects.
        sku = jsonObject.optString(KEY_PRODUCT_ID, "");
        if (MRGSStringUtils.isEmpty(sku)) {
            throw new IllegalArgumentException("SKU cannot be empty.");
        }

        paymentId = MRGSJson.optString(jsonObject, KEY_PAYMENT_ID);
        // optLong gives 0 for a missing or non-numeric purchaseTime, and optBoolean gives false
        // for a missing isConsumed.
        purchaseTime = jsonObject.optLong(KEY_PURCHASE_TIME);
        purchaseToken = MRGSJson.optString(jsonObject, KEY_PURCHASE_TOKEN);
        signedRequest = MRGSJson.optString(jsonObject, KEY_SIGNED_REQUEST);
        developerPayload = MRGSJson.optString(jsonObject, KEY_DEVELOPER_PAYLOAD);
        consumed = jsonObject.optBoolean(KEY_IS_CONSUMED);

        // Example: {"purchasePrice": {"amount": "1.99", "currency": "USD"}} yields price "1.99"
        // and currency "USD". Without the object both are "".
        JSONObject priceObject = jsonObject.optJSONObject(KEY_PURCHASE_PRICE);

        price = priceObject != null ? MRGSJson.optString(priceObject, KEY_AMOUNT) : "";
        currency = priceObject != null ? MRGSJson.optString(priceObject, KEY_CURRENCY) : "";
    }

    @NonNull
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @NonNull
    public JSONObject getOriginalPurchase() {
        return originalPurchase;
    }

    @NonNull
    public String getPaymentId() {
        return paymentId;
    }

    @NonNull
    public String getPrice() {
        return price;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    @NonNull
    public String getSignedRequest() {
        return signedRequest;
    }

    @NonNull
    public String getSku() {
        return sku;
    }

    @Deprecated
    @NonNull
    public String getType() {
        return type;
    }

    public boolean isConsumed() {
        return consumed;
    }

    @NonNull
    @Override
    public String toString() {
        // Includes the raw JSON and every field, the purchase token and signed request among them.
        return "Purchase{" +
                "originalPurchase=" + originalPurchase +
                ", sku='" + sku + '\'' +
                ", paymentId='" + paymentId + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", signedRequest='" + signedRequest + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", isConsumed=" + consumed +
                ", type='" + type + '\'' +
                '}';
    }

    @NonNull
    public String getCurrency() {
        return currency;
    }

    @Deprecated
    public void setType(@NonNull String type) {
        this.type = type;
    }
}
