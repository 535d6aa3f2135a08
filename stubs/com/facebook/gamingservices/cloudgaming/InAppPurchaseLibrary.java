/* Stand-in for the Facebook cloud gaming in-app purchase library (Facebook SDK), a billing service that is not rebuilt. */
package com.facebook.gamingservices.cloudgaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers on the main thread, as the cloud game host does. The catalog holds the products on sale
 * (JSON with productID, title, description, price, priceCurrencyCode); every purchase is cancelled
 * by the user (unpaid) unless {@link #payment} is replaced; the purchases list holds the payments
 * granted, marked once consumed.
 */
public final class InAppPurchaseLibrary {
    public interface Payment {
        boolean pay(String productId);
    }

    /** The host's error code for a purchase the user closed. */
    public static final int USER_CANCELED = 2581004;
    public static final Map<String, JSONObject> catalog = new ConcurrentHashMap<>();
    public static Payment payment = productId -> false;
    private static final Map<String, JSONObject> purchases = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private InAppPurchaseLibrary() {
    }

    public static void onReady(Context context, DaemonRequest.Callback callback) {
        answer(callback, new GraphResponse(new JSONObject(), null, null));
    }

    public static void getCatalog(Context context, DaemonRequest.Callback callback) {
        answer(callback, new GraphResponse(null, new JSONArray(catalog.values()), null));
    }

    /**
     * No payment screen is shown: the answer comes from payment alone, so with the default every
     * product in the catalog answers USER_CANCELED, where the cloud game host would ask the user
     * to pay.
     */
    public static void purchase(Context context, String productId, String developerPayload, DaemonRequest.Callback callback) {
        final JSONObject product = catalog.get(productId);
        if (product == null) {
            answer(callback, new GraphResponse(null, null, new FacebookRequestError(1, "Unknown product: " + productId)));
        } else if (!payment.pay(productId)) {
            answer(callback, new GraphResponse(null, null, new FacebookRequestError(USER_CANCELED, "User canceled the purchase")));
        } else {
            try {
                final int n = ids.incrementAndGet();
                final JSONObject purchase = new JSONObject()
                        .put("productID", productId)
                        .put("paymentID", "payment-" + n)
                        .put("purchaseTime", System.currentTimeMillis() / 1000)
                        .put("purchaseToken", "token-" + n)
                        .put("signedRequest", "signed-" + n)
                        .put("developerPayload", developerPayload)
                        .put("isConsumed", false)
                        .put("purchasePrice", new JSONObject().put("amount", product.optString("price")).put("currency", product.optString("priceCurrencyCode")));
                purchases.put(purchase.getString("purchaseToken"), purchase);
                answer(callback, new GraphResponse(purchase, null, null));
            } catch (JSONException e) {
                answer(callback, new GraphResponse(null, null, new FacebookRequestError(1, e.getMessage())));
            }
        }
    }

    public static void getPurchases(Context context, DaemonRequest.Callback callback) {
        final JSONArray owned = new JSONArray();
        for (JSONObject purchase : purchases.values()) {
            if (!purchase.optBoolean("isConsumed")) owned.put(purchase);
        }
        answer(callback, new GraphResponse(null, owned, null));
    }

    public static void consumePurchase(Context context, String purchaseToken, DaemonRequest.Callback callback) {
        final JSONObject purchase = purchaseToken == null ? null : purchases.get(purchaseToken);
        try {
            if (purchase == null) {
                answer(callback, new GraphResponse(null, null, new FacebookRequestError(1, "Unknown purchase token")));
            } else {
                purchase.put("isConsumed", true);
                answer(callback, new GraphResponse(new JSONObject().put("success", true), null, null));
            }
        } catch (JSONException e) {
            answer(callback, new GraphResponse(null, null, new FacebookRequestError(1, e.getMessage())));
        }
    }

    /** Clears the catalog and what payments granted. */
    public static void reset() {
        catalog.clear();
        purchases.clear();
        payment = productId -> false;
    }

    private static void answer(DaemonRequest.Callback callback, GraphResponse response) {
        main.post(() -> callback.onCompleted(response));
    }
}
