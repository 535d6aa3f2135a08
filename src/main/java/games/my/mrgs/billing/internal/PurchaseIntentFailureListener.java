/*
 * Failure listener for a purchase intent request: it carries the billing instance and product, and
 * passes them with the exception to HuaweiBilling.onPurchaseIntentFailure, which fails the
 * purchase.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnFailureListener;

import games.my.mrgs.billing.MRGSBillingProduct;

public final class PurchaseIntentFailureListener implements OnFailureListener {
    public final HuaweiBilling billing;
    public final MRGSBillingProduct product;

    public PurchaseIntentFailureListener(HuaweiBilling billing, MRGSBillingProduct product) {
        this.billing = billing;
        this.product = product;
    }

    @Override
    public void onFailure(Exception e) {
        HuaweiBilling.onPurchaseIntentFailure(billing, product, e);
    }
}
