/* Stand-in for HMS IAP's OwnedPurchasesReq (Huawei Mobile Services, not served). */
package com.huawei.hms.iap.entity;

public final class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
