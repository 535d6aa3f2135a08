/*
 * Listener for a successful consume request: it carries the context of one purchase and hands it,
 * with the store's consume result, to HuaweiBilling.handleConsumeResult.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;

public final class ConsumeSuccessListener implements OnSuccessListener {
    public final HuaweiBilling billing;
    public final HuaweiProduct product;
    public final HuaweiPurchase purchase;
    public final ValidationResultV2 validationResult;

    public ConsumeSuccessListener(HuaweiBilling billing, HuaweiProduct product, HuaweiPurchase purchase, ValidationResultV2 validationResult) {
        this.billing = billing;
        this.product = product;
        this.purchase = purchase;
        this.validationResult = validationResult;
    }

    @Override
    public void onSuccess(Object result) {
        // The task passes an untyped Object, so it is cast to ConsumeOwnedPurchaseResult; a result
        // of any other type throws ClassCastException here.
        HuaweiBilling.handleConsumeResult(billing, product, purchase, validationResult, (ConsumeOwnedPurchaseResult) result);
    }
}
