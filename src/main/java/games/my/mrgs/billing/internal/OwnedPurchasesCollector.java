/*
 * Gathers the user's owned Huawei purchases by chaining one obtainOwnedPurchases query per price
 * type. collect starts at CONSUMABLE. Each successful answer is parsed into the shared purchases
 * list and starts the query for the next price type, and the SUBSCRIPTION answer hands the whole
 * list to the callback. A failure at any step ends the chain with onFailed instead.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingError;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Loads the purchases the user owns in Huawei's store, price type by price type (cons, nonc, subs). */
final class OwnedPurchasesCollector implements Collector<List<HuaweiPurchase>> {
    private final IapClient client;
    /**
     * Never cleared, so it holds everything this collector has parsed.
     */
    private final List<HuaweiPurchase> purchases = new ArrayList<>();

    OwnedPurchasesCollector(@NonNull IapClient client) {
        this.client = client;
    }

    @Override
    public void collect(@NonNull ResultCallback<List<HuaweiPurchase>> callback) {
        query(PriceTypes.CONSUMABLE, callback);
    }

    private void query(int priceType, ResultCallback<List<HuaweiPurchase>> callback) {
        final OwnedPurchasesReq request = new OwnedPurchasesReq();
        request.setPriceType(priceType);
        client.obtainOwnedPurchases(request)
                .addOnSuccessListener(result -> {
                    add(result);
                    // The next type is priceType + 1, so the chain relies on the price-type
                    // constants running consecutively from CONSUMABLE up to SUBSCRIPTION.
                    if (priceType == PriceTypes.SUBSCRIPTION) callback.onSuccess(purchases);
                    else query(priceType + 1, callback);
                })
                .addOnFailureListener(e -> {
                    // Only IapApiException carries a store status code; any other exception
                    // reports 0.
                    final int code = e instanceof IapApiException ? ((IapApiException) e).getStatusCode() : 0;
                    callback.onFailed(MRGSBillingError.huawei(code, e.getMessage()));
                });
    }

    private void add(OwnedPurchasesResult result) {
        final List<String> data = result.getInAppPurchaseDataList();
        // A null data list adds nothing and moves on to the next price type.
        for (int i = 0; data != null && i < data.size(); i++) {
            final PurchaseResultInfo info = new PurchaseResultInfo();
            info.setInAppPurchaseData(data.get(i));
            // Signatures are paired with purchase data by index.
            info.setInAppDataSignature(result.getInAppSignature().get(i));
            try {
                purchases.add(new HuaweiPurchase(info));
            } catch (JSONException e) {
                // An unreadable entry is skipped, and the rest of the batch is kept.
                MRGSLog.d("MRGSBilling skipped an unreadable owned purchase: " + e);
            }
        }
    }
}
