/* Stand-in for the Amazon Appstore SDK (In-App Purchasing), a billing service that is not rebuilt. */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers on the main thread, like the Appstore does. The catalog holds the products the store
 * offers; every purchase ends unpaid (FAILED) unless {@link #payment} is replaced, and the owned
 * list holds only receipts that a payment granted.
 */
public final class PurchasingService {
    public interface Payment {
        boolean pay(String sku);
    }

    public static final Map<String, Product> catalog = new ConcurrentHashMap<>();
    public static Payment payment = sku -> false;
    private static final List<Receipt> owned = new ArrayList<>();
    private static final UserData user = new UserData("local-user", "US");
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void enablePendingPurchases() {
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> found = new HashMap<>();
        final Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            if (catalog.containsKey(sku)) found.put(sku, catalog.get(sku)); else unavailable.add(sku);
        }
        post(() -> listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable)));
        return id;
    }

    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        if (!catalog.containsKey(sku)) {
            post(() -> listener.onPurchaseResponse(new PurchaseResponse(id, user, null, PurchaseResponse.RequestStatus.INVALID_SKU)));
        } else if (payment.pay(sku)) {
            final Receipt receipt = new Receipt("receipt-" + id, sku, catalog.get(sku).getProductType(), System.currentTimeMillis());
            synchronized (owned) {
                owned.add(receipt);
            }
            post(() -> listener.onPurchaseResponse(new PurchaseResponse(id, user, receipt, PurchaseResponse.RequestStatus.SUCCESSFUL)));
        } else {
            post(() -> listener.onPurchaseResponse(new PurchaseResponse(id, user, null, PurchaseResponse.RequestStatus.FAILED)));
        }
        return id;
    }

    /**
     * The reset flag is ignored here: each call returns every owned receipt, with hasMore false.
     * The Appstore, when reset is false, returns only the updates since the last call.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final List<Receipt> receipts;
        synchronized (owned) {
            receipts = new ArrayList<>(owned);
        }
        post(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, receipts, false)));
        return id;
    }

    /**
     * Does nothing in this stub. The Appstore SDK sends the fulfillment on to the Appstore.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static void post(Runnable runnable) {
        main.post(runnable);
    }
}
