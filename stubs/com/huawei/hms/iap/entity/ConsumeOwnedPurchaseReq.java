/* Stand-in for HMS IAP's ConsumeOwnedPurchaseReq (Huawei Mobile Services, not served). */
package com.huawei.hms.iap.entity;

public final class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
