/* Stand-in for the ONE store in-app purchase SDK, a billing service that is not rebuilt. */
package com.gaa.sdk.iap;

import java.util.List;

public interface QueryPurchasesListener {
    void onPurchasesResponse(IapResult result, List<PurchaseData> purchases);
}
