package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;

import java.util.List;

/** Fills the list created by HuaweiBilling; on failure that list is reported as restored rather than as an error. */
final class OwnedPurchasesCallback implements Collector.ResultCallback<List<HuaweiPurchase>> {
    private final HuaweiBilling billing;
    private final List<HuaweiPurchase> restored;

    OwnedPurchasesCallback(HuaweiBilling billing, List<HuaweiPurchase> restored) {
        this.billing = billing;
        this.restored = restored;
    }

    @Override
    public void onSuccess(@NonNull List<HuaweiPurchase> result) {
        restored.addAll(result);
        billing.onPurchasesRestored(restored);
    }

    @Override
    public void onFailed(@NonNull MRGSError error) {
        MRGSLog.d("MRGSBilling restoreTransaction error, cause: " + error.getErrorText());
        billing.onPurchasesRestored(restored);
    }
}
