/* Stand-in for the Amazon Appstore SDK (In-App Purchasing), a billing service that is not rebuilt. */
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final long purchaseDate;

    public Receipt(String receiptId, String sku, ProductType productType, long purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() { return receiptId; }

    public String getSku() { return sku; }

    public ProductType getProductType() { return productType; }

    public long getPurchaseDate() { return purchaseDate; }
}
