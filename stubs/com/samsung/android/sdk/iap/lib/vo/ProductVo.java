/* Stand-in for the Samsung In-App Purchase SDK, a billing service that is not rebuilt. */
package com.samsung.android.sdk.iap.lib.vo;

/** A catalog item; type is "item" or "subscription", consumableYN "Y" or "N". */
public class ProductVo {
    private final String itemId;
    private final String itemName;
    private final String itemDesc;
    private final double itemPrice;
    private final String currencyCode;
    private final String type;
    private final String consumableYN;

    public ProductVo(String itemId, String itemName, String itemDesc, double itemPrice, String currencyCode, String type, String consumableYN) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.itemPrice = itemPrice;
        this.currencyCode = currencyCode;
        this.type = type;
        this.consumableYN = consumableYN;
    }

    public String getItemId() { return itemId; }

    public String getItemName() { return itemName; }

    public String getItemDesc() { return itemDesc; }

    public Double getItemPrice() { return itemPrice; }

    public String getItemPriceString() { return String.format(java.util.Locale.US, "%.2f %s", itemPrice, currencyCode); }

    public String getCurrencyCode() { return currencyCode; }

    public String getType() { return type; }

    public String getConsumableYN() { return consumableYN; }
}
