/* Stand-in for HMS IAP's ProductInfo (Huawei Mobile Services, not served). */
package com.huawei.hms.iap.entity;

import java.util.Locale;

/** A product of the store's catalog; priceType 0 consumable, 1 non-consumable, 2 subscription. */
public final class ProductInfo {
    private final String productId;
    private final int priceType;
    private final long microsPrice;
    private final String currency;
    private final String productName;
    private final String productDesc;

    public ProductInfo(String productId, int priceType, long microsPrice, String currency, String productName, String productDesc) {
        this.productId = productId;
        this.priceType = priceType;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.productName = productName;
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    /** The price as shown, e.g. "1.99 USD". */
    public String getPrice() {
        return String.format(Locale.US, "%.2f %s", microsPrice / 1e6, currency);
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }
}
