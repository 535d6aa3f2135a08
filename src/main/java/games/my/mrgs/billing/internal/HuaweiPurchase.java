/*
 * Parses a Huawei purchase result's purchase data into JSON once, then reads the order id, sku,
 * time, state and token from it; the signature is taken from the original result.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

import games.my.mrgs.billing.MRGSBillingEntities;

import org.json.JSONException;
import org.json.JSONObject;

/** A Huawei purchase: the store's purchase data (JSON) and its signature. */
final class HuaweiPurchase implements MRGSBillingEntities.MRGSBankTransaction {
    private final PurchaseResultInfo info;
    private final JSONObject data;

    HuaweiPurchase(@NonNull PurchaseResultInfo info) throws JSONException {
        // Missing data raises JSONException, the same failure as unreadable data, so a caller such
        // as OwnedPurchasesCollector needs only one catch to skip both.
        if (info.getInAppPurchaseData() == null) throw new JSONException("No purchase data");
        this.info = info;
        this.data = new JSONObject(info.getInAppPurchaseData());
    }

    public String getSku() {
        // optString returns an empty string, not null, for a missing field, and the transaction id
        // and token behave the same way.
        return data.optString("productId");
    }

    public String getSignature() {
        return info.getInAppDataSignature();
    }

    public PurchaseResultInfo getPurchaseResultInfo() {
        return info;
    }

    @Override
    public String getTransactionId() {
        return data.optString("orderId");
    }

    public long getPurchaseTime() {
        // 0 when the field is missing or is not a number.
        return data.optLong("purchaseTime");
    }

    /** 0 purchased, 1 cancelled, 2 refunded, 3 pending; Integer.MIN_VALUE when the data has none. */
    public int getPurchaseState() {
        return data.optInt("purchaseState", Integer.MIN_VALUE);
    }

    public String getPurchaseToken() {
        return data.optString("purchaseToken");
    }
}
