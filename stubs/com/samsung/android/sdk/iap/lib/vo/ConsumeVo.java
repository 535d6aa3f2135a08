/* Stand-in for the Samsung In-App Purchase SDK, a billing service that is not rebuilt. */
package com.samsung.android.sdk.iap.lib.vo;

public final class ConsumeVo {
    private final String purchaseId;
    private final String statusCode;

    public ConsumeVo(String purchaseId, String statusCode) {
        this.purchaseId = purchaseId;
        this.statusCode = statusCode;
    }

    public String getPurchaseId() { return purchaseId; }

    public String getStatusCode() { return statusCode; }

    public String dump() {
        return "PurchaseId: " + purchaseId + "\nStatusCode: " + statusCode;
    }
}
