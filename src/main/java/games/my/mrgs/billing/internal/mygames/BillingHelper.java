/*
 * Static helpers that turn the Intent and Bundle data of a purchase into the billing module's own
 * types. They read the response code and message into a MyGamesAuthResult and the purchase extra
 * into a PurchaseData list. They also map a purchase status JSON to a result, or merge it with
 * product data into a new JSON string. The broadcast receiver calls resultFromIntent and
 * retrievePurchases on each incoming intent. Failures are logged and reported as null or as a code
 * 6 result rather than thrown.
 */
package games.my.mrgs.billing.internal.mygames;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSKtKt;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class BillingHelper {

    /**
     * Package-visible keys, shared with the code that reads intent extras through this class.
     */
    static final String responseCodeKey = "response_code";
    static final String responseMessageKey = "response_message";
    static final String purchaseDataKey = "inapp_purchase_data";

    private static final String billingPackageName = "games.my.mrgs.billing";

    /**
     * Values of the status field in a purchase result JSON; a status other than these three falls
     * through to code 6 in purchaseResult.
     */
    private static final String statusKey = "status";
    private static final String detailKey = "detail";
    private static final String successfulPurchaseStatus = "successfulPurchase";
    private static final String failedPurchaseStatus = "failedPurchase";
    private static final String cancelledPaymentStatus = "cancelledPayment";

    //Suppress default constructor for noninstantiability
    private BillingHelper() {
    }

    /**
     * A null intent yields code 6. Otherwise code and message both come from the extras, so an
     * intent without extras also gets code 6 and an empty message through the null-bundle
     * branches.
     */
    public static MyGamesAuthResult resultFromIntent(Intent intent) {
        if(intent == null)
            return MyGamesAuthResult.builder().setResponseCode(6).setMessage("An internal error occurred.").build();

        int resultCode = retrieveResultCode(intent.getExtras());
        String resultMessage = retrieveResultMessage(intent.getExtras());
        return MyGamesAuthResult.builder().setResponseCode(resultCode).setMessage(resultMessage).build();
    }

    /**
     * Returns at most one purchase, wrapped in an immutable singleton list. It returns null for a
     * missing bundle, for missing or empty purchase data, or for data that PurchaseData cannot
     * parse.
     */
    @Nullable
    public static List<PurchaseData> retrievePurchases(Bundle bundle) {
        if (bundle == null) return null;
        final String purchaseData = bundle.getString(purchaseDataKey);
        final PurchaseData purchase = toPurchase(purchaseData);
        if(purchase == null) {
            MRGSLog.d("BillingHelper#retrievePurchases: couldn't retrieve purchase");
            return null;
        }
        return Collections.singletonList(purchase);
    }

    private static int retrieveResultCode(Bundle bundle) {
        int result;
        if (bundle == null) {
            MRGSLog.d("BillingHelper#retrieveResultCode: bundle is null.");
            result = 6;
        } else {
            Object code = bundle.get(responseCodeKey);
            // An absent code is read as 0, so an intent carrying only purchase data counts as code
            // 0. A value of any non-Integer type, such as the String "0", becomes 6.
            if (code == null) {
                result = 0;
            } else if (code instanceof Integer) {
                result = (Integer) code;
            } else {
                result = 6;
                MRGSLog.d("BillingHelper#retrieveResultCode: Unexpected type for bundle response code: " + code.getClass().getName());
            }
        }
        return result;
    }

    @NonNull
    public static String retrieveResultMessage(Bundle bundle) {
        String result;
        if (bundle == null) {
            MRGSLog.d("BillingHelper#retrieveResultMessage: bundle is null.");
            result = "";
        } else {
            Object message = bundle.get(responseMessageKey);
            if (message == null) {
                result = "";
            } else if (message instanceof String) {
                result = (String) message;
            } else {
                result = "";
                MRGSLog.d("BillingHelper#retrieveResultMessage: Unexpected type for message: " + message.getClass().getName());
            }
        }
        return result;
    }

    @Nullable
    private static PurchaseData toPurchase(String purchaseData) {
        if (purchaseData == null || purchaseData.length() == 0) {
            MRGSLog.d("BillingHelper#toPurchase: Received a bad purchase data.");
            return null;
        }
        try {
            // PurchaseData parses the JSON itself and signals malformed input with JSONException,
            // which is turned into null here.
            return new PurchaseData(purchaseData);
        } catch (JSONException e) {
            MRGSLog.d("BillingHelper#toPurchase: Received an invalid purchase data: " + purchaseData);
            return null;
        }
    }

    @NonNull
    public static MyGamesAuthResult purchaseResult(String purchaseJsonStr) {

        if (purchaseJsonStr == null || purchaseJsonStr.isEmpty()) {
            return MyGamesAuthResult.builder().setResponseCode(6).setMessage("Purchase result is empty.").build();
        }

        try {
            final JSONObject jsonObj = new JSONObject(purchaseJsonStr);

            // optString returns an empty string for a missing status, so an object without a
            // status matches none of the three checks and ends at code 6. Example:
            // {"status":"failedPurchase"} with no detail gives code 5 and the internal-error
            // message.
            if (successfulPurchaseStatus.equals(jsonObj.optString(statusKey))) {
                return MyGamesAuthResult.builder().setResponseCode(0).setMessage("OK").build();
            }

            if (failedPurchaseStatus.equals(jsonObj.optString(statusKey))) {
                String err = jsonObj.optString(detailKey);
                if (err == null || err.isEmpty()) {
                    err = "An internal error occurred.";
                }
                return MyGamesAuthResult.builder().setResponseCode(5).setMessage(err).build();
            }

            if (cancelledPaymentStatus.equals(jsonObj.optString(statusKey))) {
                return MyGamesAuthResult.builder().setResponseCode(1).setMessage("").build();
            }

            return MyGamesAuthResult.builder().setResponseCode(6).setMessage("An internal error occurred.").build();

        } catch (JSONException e) {
            MRGSLog.d("BillingHelper#purchaseResult: Received an invalid purchase data: " + purchaseJsonStr);
            return MyGamesAuthResult.builder().setResponseCode(6).setMessage("Received an invalid purchase data.").build();
        }
    }

    @Nullable
    public static String createPurchaseResultJson(Bundle productData, String purchaseResultJson) {

        // Both inputs are required. The output keeps every field of purchaseResultJson except
        // status, which is replaced by purchaseState 1 for successfulPurchase and 0 for any other
        // status. Example: {"status":"cancelledPayment","x":1} yields x, purchaseState 0 and the
        // three product fields.
        if (productData == null || productData.isEmpty()) {
            MRGSLog.d("BillingHelper#createPurchaseResultJson: productData is empty");
            return null;
        }

        if (purchaseResultJson == null || purchaseResultJson.length() == 0) {
            MRGSLog.d("BillingHelper#createPurchaseResultJson: purchaseResult is empty");
            return null;
        }

        try {
            JSONObject result = new JSONObject(purchaseResultJson);
            result.put("purchaseState", successfulPurchaseStatus.equals(result.optString(statusKey)) ? 1 : 0);
            // JSONObject.put with a null value removes the key, so product fields missing from the
            // bundle are simply absent from the output.
            result.put("productId", productData.getString("product_id"));//sku
            result.put("marketPurchaseToken", productData.getString("market_purchase_token"));
            result.put("developerPayload", productData.getString("developer_payload"));
            result.remove(statusKey);

            return result.toString();
        } catch (JSONException e) {
            MRGSLog.d("BillingHelper#createPurchaseResultJson: Received an invalid purchase data: " + purchaseResultJson);
            return null;
        }
    }

    @Nullable
    public static String createPurchaseResultJsonFromBundle(@NonNull Bundle bundle) {
        // Needs only the product bundle and yields just the three product fields, with no
        // purchaseState, unlike createPurchaseResultJson.
        if (bundle.isEmpty()) {
            MRGSLog.d("BillingHelper#createPurchaseResultJsonFromBundle failed: productData is empty.");
            return null;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("productId", bundle.getString("product_id"));
            data.put("marketPurchaseToken", bundle.getString("market_purchase_token"));
            data.put("developerPayload", bundle.getString("developer_payload"));
            return data.toString();
        } catch (JSONException e) {
            MRGSLog.d("BillingHelper#createDataFromBundle: Received exception: " + e.getMessage());
            return null;
        }
    }

    @NonNull
    public static String getBillingUri() {
        return MRGSKtKt.getDefaultDeeplinkScheme() + "://" + billingPackageName;
    }
}
