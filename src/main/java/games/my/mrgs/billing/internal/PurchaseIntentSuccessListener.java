/*
 * Success listener for a purchase intent request: it keeps the billing instance, product and
 * activity, and hands them with the result to HuaweiBilling.handlePurchaseIntentResult, which
 * checks the status and its resolution.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

import games.my.mrgs.billing.MRGSBillingProduct;

public final class PurchaseIntentSuccessListener implements OnSuccessListener {
    public final HuaweiBilling billing;
    public final MRGSBillingProduct product;
    public final Activity activity;

    public PurchaseIntentSuccessListener(HuaweiBilling billing, MRGSBillingProduct product, Activity activity) {
        this.billing = billing;
        this.product = product;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // The untyped result is cast to PurchaseIntentResult. A null result passes the cast and is
        // handled by the billing method.
        HuaweiBilling.handlePurchaseIntentResult(billing, product, activity, (PurchaseIntentResult) result);
    }
}
