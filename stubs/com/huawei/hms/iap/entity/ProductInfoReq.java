/* Stand-in for HMS IAP's ProductInfoReq (Huawei Mobile Services, not served). */
package com.huawei.hms.iap.entity;

import java.util.List;

public final class ProductInfoReq {
    private int priceType;
    private List<String> productIds;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }
}
