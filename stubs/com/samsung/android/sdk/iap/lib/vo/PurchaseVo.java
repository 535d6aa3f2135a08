/* Stand-in for the Samsung In-App Purchase SDK, a billing service that is not rebuilt. */
package com.samsung.android.sdk.iap.lib.vo;

/** A granted payment of one item. */
public class PurchaseVo extends ProductVo {
    private final String paymentId;
    private final String purchaseId;
    private final String passThroughParam;
    private final String verifyUrl;

    /**
     * This stub builds the purchase from a catalog item, while the SDK parses each purchase from
     * the store's JSON answer.
     */
    public PurchaseVo(ProductVo item, String paymentId, String purchaseId, String passThroughParam, String verifyUrl) {
        super(item.getItemId(), item.getItemName(), item.getItemDesc(), item.getItemPrice(), item.getCurrencyCode(), item.getType(), item.getConsumableYN());
        this.paymentId = paymentId;
        this.purchaseId = purchaseId;
        this.passThroughParam = passThroughParam;
        this.verifyUrl = verifyUrl;
    }

    public String getPaymentId() { return paymentId; }

    public String getPurchaseId() { return purchaseId; }

    public String getPassThroughParam() { return passThroughParam; }

    public String getVerifyUrl() { return verifyUrl; }

    public boolean isConsumable() { return "Y".equals(getConsumableYN()); }
}
