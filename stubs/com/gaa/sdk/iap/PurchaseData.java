/* Stand-in for the ONE store in-app purchase SDK, a billing service that is not rebuilt. */
package com.gaa.sdk.iap;

/** One owned purchase as the store reports it. */
public final class PurchaseData {
    private final String productId;
    private final String purchaseToken;

    public PurchaseData(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() { return productId; }

    public String getPurchaseToken() { return purchaseToken; }
}
