/*
 * Listener for a failed consume request on a purchase: it keeps the billing instance, product,
 * purchase and validation result, and passes all four with the exception to
 * HuaweiBilling.handleConsumeFailure.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnFailureListener;

public final class ConsumeFailureListener implements OnFailureListener {
    public final HuaweiBilling billing;
    public final HuaweiProduct product;
    public final HuaweiPurchase purchase;
    public final ValidationResultV2 validationResult;

    public ConsumeFailureListener(HuaweiBilling billing, HuaweiProduct product, HuaweiPurchase purchase, ValidationResultV2 validationResult) {
        this.billing = billing;
        this.product = product;
        this.purchase = purchase;
        this.validationResult = validationResult;
    }

    @Override
    public void onFailure(Exception e) {
        // The private failure step is reached through the static bridge, so this listener needs no
        // other access to the billing instance.
        HuaweiBilling.handleConsumeFailure(billing, product, purchase, validationResult, e);
    }
}
