/* Stand-in for the Samsung In-App Purchase SDK, a billing service that is not rebuilt. */
package com.samsung.android.sdk.iap.lib.vo;

/** An item the user owns: a payment not yet consumed. */
public final class OwnedProductVo extends PurchaseVo {
    public OwnedProductVo(PurchaseVo purchase) {
        super(purchase, purchase.getPaymentId(), purchase.getPurchaseId(), purchase.getPassThroughParam(), purchase.getVerifyUrl());
    }
}
