/* Stand-in for the Samsung In-App Purchase SDK, a billing service that is not rebuilt. */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers on the main thread. The catalog holds the items the store offers; every payment is
 * cancelled (unpaid) unless {@link #payment} is replaced, the owned list holds only payments that
 * were granted and not consumed, and the test-failure mode fails every call.
 */
public final class IapHelper {
    public interface Payment {
        boolean pay(String itemId);
    }

    public static final Map<String, ProductVo> catalog = new ConcurrentHashMap<>();
    public static Payment payment = itemId -> false;
    private static final Map<String, PurchaseVo> owned = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();
    private static IapHelper instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private HelperDefine.OperationMode mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper() {
    }

    /**
     * The context is ignored in this stub, while the SDK keeps it to bind to the Galaxy Store
     * service.
     */
    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) instance = new IapHelper();
        return instance;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        this.mode = mode;
    }

    public void getProductsDetails(String itemIds, OnGetProductsDetailsListener listener) {
        final ArrayList<ProductVo> found = new ArrayList<>();
        // An empty id string finds nothing in this stub, while the SDK answers an empty string
        // with every item.
        for (String id : itemIds.split(",")) {
            if (catalog.containsKey(id.trim())) found.add(catalog.get(id.trim()));
        }
        main.post(() -> listener.onGetProducts(answer(), found));
    }

    public boolean startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        final ProductVo item = catalog.get(itemId);
        if (failing()) {
            main.post(() -> listener.onPayment(answer(), null));
        } else if (item == null) {
            main.post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_ERROR_PRODUCT_DOES_NOT_EXIST, "Product does not exist", itemId), null));
        } else if (!payment.pay(itemId)) {
            main.post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment is canceled", ""), null));
        } else {
            final int n = ids.incrementAndGet();
            final PurchaseVo purchase = new PurchaseVo(item, "payment-" + n, "purchase-" + n, passThroughParam, "local-verify/" + n);
            owned.put(purchase.getPurchaseId(), purchase);
            main.post(() -> listener.onPayment(answer(), purchase));
        }
        return true;
    }

    /** productType: "item", "subscription" or "all". */
    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list = new ArrayList<>();
        for (PurchaseVo purchase : owned.values()) {
            if ("all".equals(productType) || productType.equals(purchase.getType())) list.add(new OwnedProductVo(purchase));
        }
        main.post(() -> listener.onGetOwnedProducts(answer(), failing() ? new ArrayList<>() : list));
        return true;
    }

    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> consumed = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            final PurchaseVo purchase = failing() ? null : owned.get(id.trim());
            if (purchase != null && purchase.isConsumable()) owned.remove(id.trim());
            consumed.add(new ConsumeVo(id.trim(), purchase != null && purchase.isConsumable() ? "0" : "1"));
        }
        main.post(() -> listener.onConsumePurchasedItems(answer(), consumed));
        return true;
    }

    /** Clears the catalog and what payments granted, and leaves test-failure mode. */
    public static synchronized void reset() {
        if (instance != null) instance.mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
        owned.clear();
        catalog.clear();
        payment = itemId -> false;
    }

    private boolean failing() {
        return mode == HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE;
    }

    private ErrorVo answer() {
        return failing() ? new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "Test failure mode", "") : new ErrorVo(HelperDefine.IAP_ERROR_NONE, "", "");
    }
}
