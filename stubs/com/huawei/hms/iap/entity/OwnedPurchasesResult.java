/* Stand-in for HMS IAP's OwnedPurchasesResult (Huawei Mobile Services, not served). */
package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Unlike the HMS class, it carries no continuation token for further pages.
 */
public final class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
