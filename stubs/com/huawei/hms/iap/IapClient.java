/* Stand-in for HMS IAP's IapClient, the Huawei in-app purchase service (Huawei Mobile Services, not served). */
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The catalog holds what the store offers; every payment on its screen ({@link PayActivity}) ends
 * cancelled (unpaid) unless {@link #payment} is replaced, and the owned list holds only payments that
 * were granted and not consumed.
 */
public final class IapClient {
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_STATE_FAILED = -1;
    public static final int ORDER_PRODUCT_NOT_EXIST = 60001;
    public static final int ORDER_PRODUCT_NOT_OWNED = 60052;

    public interface Payment {
        boolean pay(String productId);
    }

    public static final Map<String, ProductInfo> catalog = new ConcurrentHashMap<>();
    public static Payment payment = productId -> false;
    /** Purchase token to the purchase data of each granted, unconsumed payment. */
    private static final Map<String, JSONObject> owned = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();

    private final Context context;
    private boolean pendingPurchases;

    IapClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only sets a flag that nothing here reads: no payment ever ends pending, since pay grants or
     * cancels at once.
     */
    public void enablePendingPurchase() {
        pendingPurchases = true;
    }

    /**
     * Always succeeds and ignores showLogin, whereas HMS IAP fails this check when no HUAWEI ID is
     * signed in or the region does not support IAP.
     */
    public Task<IsEnvReadyResult> isEnvReady(boolean showLogin) {
        return Task.succeeded(new IsEnvReadyResult(0, Status.SUCCESS, null));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        final List<ProductInfo> found = new ArrayList<>();
        for (String id : req.getProductIds()) {
            final ProductInfo product = catalog.get(id);
            if (product != null && product.getPriceType() == req.getPriceType()) found.add(product);
        }
        return Task.succeeded(new ProductInfoResult(0, found));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        final ProductInfo product = catalog.get(req.getProductId());
        if (product == null || product.getPriceType() != req.getPriceType()) {
            return Task.failed(new IapApiException(new Status(ORDER_PRODUCT_NOT_EXIST, "Product does not exist")));
        }
        final Intent screen = new Intent(context, PayActivity.class)
                .putExtra(PayActivity.EXTRA_PRODUCT_ID, req.getProductId())
                .putExtra(PayActivity.EXTRA_PAYLOAD, req.getDeveloperPayload());
        return Task.succeeded(new PurchaseIntentResult(new Status(0, "", screen)));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        final List<String> data = new ArrayList<>();
        final List<String> signatures = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            if (purchase.optInt("kind") != req.getPriceType()) continue;
            data.add(purchase.toString());
            signatures.add(sign(purchase.toString()));
        }
        return Task.succeeded(new OwnedPurchasesResult(data, signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (owned.remove(req.getPurchaseToken()) == null) {
            return Task.failed(new IapApiException(new Status(ORDER_PRODUCT_NOT_OWNED, "Product not owned")));
        }
        return Task.succeeded(new ConsumeOwnedPurchaseResult(Status.SUCCESS, 0, "success"));
    }

    /** The store's subscription screen, shown by the same stand-in screen with no product. */
    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        return Task.succeeded(new StartIapActivityResult(new Intent(context, PayActivity.class)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        final PurchaseResultInfo info = new PurchaseResultInfo();
        if (data == null) {
            info.setReturnCode(ORDER_STATE_FAILED);
            info.setErrMsg("No result");
            return info;
        }
        info.setReturnCode(data.getIntExtra("returnCode", ORDER_STATE_FAILED));
        info.setInAppPurchaseData(data.getStringExtra("inAppPurchaseData"));
        info.setInAppDataSignature(data.getStringExtra("inAppDataSignature"));
        info.setErrMsg(data.getStringExtra("errMsg"));
        return info;
    }

    /** The answer of the payment screen: a granted payment becomes owned; else it is cancelled. */
    static Intent pay(String productId, String payload) throws JSONException {
        final ProductInfo product = catalog.get(productId);
        if (product == null || !payment.pay(productId)) {
            return new Intent().putExtra("returnCode", ORDER_STATE_CANCEL).putExtra("errMsg", "Payment cancelled");
        }
        final int n = ids.incrementAndGet();
        final JSONObject purchase = new JSONObject()
                .put("orderId", "order-" + n).put("purchaseToken", "token-" + n)
                .put("productId", productId).put("kind", product.getPriceType())
                .put("price", product.getMicrosPrice()).put("currency", product.getCurrency())
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload == null ? "" : payload);
        owned.put("token-" + n, purchase);
        return new Intent().putExtra("returnCode", 0)
                .putExtra("inAppPurchaseData", purchase.toString())
                .putExtra("inAppDataSignature", sign(purchase.toString()));
    }

    /** Clears the catalog and what payments granted. */
    public static void reset() {
        catalog.clear();
        owned.clear();
        payment = productId -> false;
    }

    /**
     * The signature is only a Base64 SHA-256 digest of the data, whereas HMS IAP signs with the
     * store's private key for the app to verify with its public key, so such a check rejects
     * these.
     */
    private static String sign(String data) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
