/* Stand-in for the ONE store in-app purchase SDK, a billing service that is not rebuilt. */
package com.gaa.sdk.iap;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers on the main thread. The store grants no payment here, so each product type's owned list
 * holds only what was put in {@link #owned}; a type the store does not know fails.
 */
public class PurchaseClient {
    /** Owned purchases per product type ("inapp", "subscription"). */
    public final Map<String, List<PurchaseData>> owned = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public PurchaseClient() {
        owned.put("inapp", new ArrayList<>());
        owned.put("subscription", new ArrayList<>());
    }

    public void queryPurchasesAsync(String productType, QueryPurchasesListener listener) {
        final List<PurchaseData> list = owned.get(productType);
        main.post(() -> listener.onPurchasesResponse(list == null ? new IapResult(3, "Unknown product type: " + productType) : new IapResult(IapResult.RESULT_OK, ""),
                list == null ? null : new ArrayList<>(list)));
    }
}
