package games.my.mrgs.billing.internal;

import androidx.annotation.Nullable;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

/**
 * Receives the result code and data of a purchase flow.
 */
public interface PurchaseResultListener {

    /**
     * The result may be null whatever the response code.
     */
    void onPurchaseResult(int responseCode, @Nullable PurchaseResultInfo result);
}
