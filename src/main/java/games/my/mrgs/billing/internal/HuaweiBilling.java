/*
 * Runs the billing flow on the store's in-app purchase client, which it connects lazily. Work that
 * needs the service goes through runWhenConnected: it is posted to the UI thread at once if
 * connected, and otherwise queued while an environment check starts. Both setup callbacks clear
 * the connecting flag and flush the queue, so queued work runs even after a failed check and reads
 * the connected flag for itself. A purchase stores its developer payload by SKU and creates a
 * purchase intent. The flow result arrives in onPurchaseResult, is parsed on a background thread,
 * matched to a loaded product and reported. completePurchase later consumes "cons" products before
 * reporting completion.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.BillingMetrics;
import games.my.mrgs.billing.BillingProduct;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.billing.StartIapActivityFailureListener;
import games.my.mrgs.billing.internal.huawei.HuaweiBillingProxyActivity;
import games.my.mrgs.billing.internal.huawei.StatusFix;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.PurchaseEvent;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import validation.Checks;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

/**
 * Implements interface for Huawei billing.
 */
final public class HuaweiBilling extends AbstractBilling<HuaweiProduct, HuaweiPurchase> implements PurchaseResultListener {

    /**
     * While connecting is true, connectToService starts no second check. Both flags are written
     * only by connectToService and the two setup callbacks.
     */
    private boolean connecting;
    /**
     * True only after an environment check returned code 0. onBillingSetupFailed resets it to
     * false.
     */
    private boolean connected;

    /**
     * Result of the last environment check. reportPurchase reads its carrier id, and the value
     * stays null until a check succeeds or fails with a result.
     */
    @Nullable
    private IsEnvReadyResult environmentResult = null;

    /**
     * Tasks queued by runWhenConnected while not connected. It is concurrent because callers and
     * the setup callbacks may touch it from different threads.
     */
    private final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * Developer payloads keyed by SKU. purchaseProduct writes them, and reportPurchase reads them
     * to choose the user id for "cons" products.
     */
    private final PayloadStorage payloadStorage = new PayloadStorage();

    private final IapClient iapClient;

    /**
     * Needs a non-null context. The client is created once here, and pending purchases are enabled
     * on it before any request is made.
     */
    public HuaweiBilling(@NonNull final Context context) {
        super("huawei");

        Checks.checkNotNull(context, "Context cannot be null.");
        iapClient = Iap.getIapClient(context);
        iapClient.enablePendingPurchase();
    }

    /**
     * Clearing both flags lets the next runWhenConnected start a fresh check. Flushing still runs
     * the queued tasks, so a waiting availability callback receives false instead of hanging.
     */
    private void onBillingSetupFailed(@NonNull Exception exception) {
        MRGSLog.d("MRGSBilling onBillingSetupFailed");
        connecting = false;
        connected = false;
        MRGSLog.d(" MRGSBilling connection failed, case: " + exception);
        flushPendingTasks();
    }

    /**
     * Does nothing if a check is already running or has succeeded. The outcome is delivered to
     * listeners that are given this instance.
     */
    private void connectToService() {
        MRGSLog.d("MRGSBilling connectToService: connected=" + connected + " connecting=" + connecting);
        if (connected || connecting) {
            return;
        }
        // Set before the asynchronous call, so runWhenConnected calls made meanwhile only queue
        // their task and start no new check.
        connecting = true;

        iapClient
                .isEnvReady(true)
                .addOnSuccessListener(new RestoreSuccessTaskHandler(this))
                .addOnFailureListener(new FailureForwarder(this));
    }

    private boolean isConnected() {
        MRGSLog.d("MRGSBilling isBillingAvailable: " + connected);
        return connected;
    }

    /**
     * Queries owned purchases. Meant to be called on a background thread.
     */
    private void loadOwnedPurchases() {
        // The callback receives this instance and the empty list to fill.
        final List<HuaweiPurchase> results = new ArrayList<>();

        OwnedPurchasesCollector task = new OwnedPurchasesCollector(iapClient);
        task.collect(new OwnedPurchasesCallback(this, results));
    }

    private void loadOwnedPurchasesInBackground() {
        MRGSThreadUtil.invokeInBackground(this::loadOwnedPurchases);
    }

    /**
     * Takes a snapshot, then clears the queue, so each task is posted once. Tasks are posted to
     * the UI thread in queue order and are not run inline, so they run after this method returns.
     */
    private void flushPendingTasks() {
        final LinkedList<Runnable> tasks = new LinkedList<>(pendingTasks);
        pendingTasks.clear();

        while (!tasks.isEmpty()) {
            MRGSThreadUtil.runOnUiThread(tasks.poll());
        }
    }

    @Override
    public @NonNull
    HttpRequest buildValidationRequest(@NonNull HuaweiProduct skuDetails, @NonNull HuaweiPurchase purchase) throws Exception {
        return null;
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        // Reports the current flag without starting a connection; the context is not used.
        return isConnected();
    }

    @Override
    public void openSubscriptionManager(@NonNull Activity activity) {
        // Runs without runWhenConnected, so it does not wait for the environment check.
        StartIapActivityReq request = new StartIapActivityReq();
        request.setType(2);

        iapClient.startIapActivity(request)
                .addOnSuccessListener(new games.my.mrgs.billing.StartIapActivitySuccessListener(activity))
                .addOnFailureListener(new StartIapActivityFailureListener());
    }

    @Override
    public void isBillingAvailable(@NonNull Context context,
                                   @Nullable MRGSBilling.MRGSBillingAvailableCallback callback) {

        // When connected, the callback runs right away on the caller's thread. Otherwise it is
        // queued and later told the result of the check on the UI thread, which can be false.
        if (isConnected()) {
            if (callback != null) {
                callback.onAvailable(isConnected());
            }

            return;
        }

        runWhenConnected(() -> notifyBillingAvailable(callback));
    }

    /**
     * Parsing is best effort. If the result is null or unparseable, the purchase stays null and
     * the product becomes a stub named "unknown".
     */
    private void handleCancelledPurchase(@Nullable PurchaseResultInfo result) {
        HuaweiPurchase purchase = null;
        if (result != null) {
            try {
                purchase = new HuaweiPurchase(result);
            } catch (JSONException e) {
                MRGSLog.d("MRGSBilling Couldn't parse transaction while canceling purchase.");
            }
        }

        final String productSku = purchase != null ? purchase.getSku() : null;
        // A loaded product is preferred. If the SKU is not among the loaded products, a stub
        // carrying the SKU is used.
        MRGSBillingProduct product = findProduct(productSku);
        if (product == null) {
            product = new BillingProduct(MRGSStringUtils.isNotEmpty(productSku) ? productSku : "unknown");
        }

        onPurchaseCanceled(product, purchase);
    }

    /**
     * Example: return code 0 gives connected = true. Any other code leaves it false and logs the
     * status code and message, or -1 and "unknown error" when the result has no status.
     */
    private void onEnvReadyResult(@NonNull IsEnvReadyResult result) {
        connecting = false;
        connected = result.getReturnCode() == 0;
        environmentResult = result;

        if (!connected) {
            final Status status = result.getStatus();

            final int code = status != null ? status.getStatusCode() : -1;
            final String message = status != null ? status.getStatusMessage() : "unknown error";

            final String log = String.format("MRGSBilling couldn't connect to billing service cause code=%d and message=%s ", code, message);
            MRGSLog.d(log);

        } else {
            MRGSLog.d("MRGSBilling onBillingSetupFinished");
        }

        // The queue is flushed in both branches, so queued work always gets a chance to run after
        // a check completes.
        flushPendingTasks();
    }

    private void queryProductDetails(Set<? extends MRGSPair<String, String>> pairs) {
        ProductDetailsCollector task = new ProductDetailsCollector(iapClient, pairs);
        // The callback compares the requested SKUs with those the store returned and reports the
        // missing ones as unknown.
        task.collect(new UnknownSkuCallback(this, pairs));
    }

    private void processPurchaseInBackground(@NonNull PurchaseResultInfo result) {
        MRGSThreadUtil.invokeInBackground(() -> proceedPurchaseAsync(result));
    }

    private void notifyBillingAvailable(MRGSBilling.MRGSBillingAvailableCallback callback) {
        MRGSThreadUtil.runOnUiThread(() -> notifyAvailable(callback));
    }

    private void reportPurchase(@NonNull HuaweiProduct product, @NonNull HuaweiPurchase purchase) {
        // The receipt is a JSON object holding the purchase signature and the raw in-app purchase
        // data string.
        String payload = MRGSJson.stringWithMap(new MRGSMap()
                .addObject("signature", purchase.getSignature())
                .addObject("data", purchase.getPurchaseResultInfo().getInAppPurchaseData()));

        // Prices come in micros. Example: "1990000" with currency "USD" is reported as 1.99 USD. A
        // non-numeric string throws NumberFormatException out of this method.
        long rawPrice = Long.parseLong(product.getPriceMicros());
        String currencyCode = product.getCurrency();

        PurchaseEvent.Builder report = new PurchaseEvent.Builder(false);
        // With no positive price or no currency code, the product's display price text is sent
        // instead of a number.
        if (rawPrice > 0 && !MRGSStringUtils.isEmpty(currencyCode)) {
            report.setPrice(rawPrice * 1e-6, currencyCode);
        } else {
            report.setPriceText(product.getPrice());
        }
        report.setDescription(product.getDescription()).setTitle(product.getTitle())
                .setSku(product.getSku()).setReceipt(payload)
                .setTransactionId(purchase.getTransactionId())
                .setPurchaseTime(purchase.getPurchaseTime())
                .setStoreName("huawei");

        // The carrier id is added only when an environment result exists and its carrier id is
        // non-empty.
        if (null != environmentResult && MRGSStringUtils.isNotEmpty(environmentResult.getCarrierId())) {
            report.setCarrierId(environmentResult.getCarrierId());
        }

        if (product.getType().equals("cons")) {
            // For "cons" products the user stored with the SKU's payload wins. Next comes the
            // current user, and the empty string is used when neither exists.
            String userId = payloadStorage.retrieveUserFromPayload(product.getSku()).orElse(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
            report.setUserId(userId);
        } else {
            report.setUserId(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
        }

        report.setProductType(product.getType());
        report.setPurchaseData(product.getSku(), purchase.getTransactionId(), product.getType(), rawPrice, product.getCurrency());

        // The purchase is registered as awaiting validation before the event is passed to the
        // transfer manager.
        awaitValidation(product, purchase);
        MRGSTransferManager.trackPurchase(report);
    }

    /**
     * Runs on a background thread, through processPurchaseInBackground.
     */
    private void proceedPurchase(@NonNull PurchaseResultInfo result) {
        HuaweiPurchase purchase;
        try {
            // An unparseable result cannot be matched to a product, so it fails with a stub
            // product named "unknown" and no purchase.
            purchase = new HuaweiPurchase(result);
        } catch (JSONException e) {
            MRGSLog.d("MRGSBilling proceedPurchase failed: " + e);
            BillingProduct product = new BillingProduct("unknown");
            onPurchaseFailed(MRGSBillingError.MRGSBillingError(3, e + ""), product, null, null);
            return;
        }
        // This can be null when the products were not loaded. Each branch below handles a null
        // product.
        final HuaweiProduct skuDetails = findProduct(purchase.getSku());

        // State 0 goes on to reporting. Integer.MIN_VALUE and 3 are handed to onPurchasePending.
        // Any other state fails, with the state number in the message.
        switch (purchase.getPurchaseState()) {
            case 0:
                verifyProductAndReport(skuDetails, purchase);
                break;

            case Integer.MIN_VALUE:
            case 3:
                reportCancelled(skuDetails, purchase);
                break;

            default:
                reportError(MRGSBillingError.MRGSBillingError(0, "proceedPurchase state: " + purchase.getPurchaseState()), skuDetails, purchase);
                break;
        }
    }

    @Override
    public void loadProducts(@NonNull Set<? extends MRGSPair<String, String>> skus) {
        runWhenConnected(() -> queryProductDetails(skus));
    }

    @Override
    public void purchaseProduct(@NonNull Activity activity,
                                @NonNull PurchaseContext<HuaweiProduct> context) {

        final MRGSBillingProduct product = context.getProduct();
        final String payload = context.getDeveloperPayload();

        // The payload is stored before the connection wait, so it is present when the purchase
        // result is reported, even if the intent request was queued.
        payloadStorage.putPayload(product.getSku(), payload);

        runWhenConnected(() -> createPurchaseIntent(product, payload, activity));
    }

    private void createPurchaseIntent(final MRGSBillingProduct product,
                                      final String payload,
                                      final Activity activity) {

        final PurchaseIntentReq request = new PurchaseIntentReq();
        request.setProductId(product.getSku());
        // PriceTypes maps the product's type string to the price type that the store request
        // expects.
        request.setPriceType(PriceTypes.fromSkuType(product.getType()));
        // The developer payload is left unset when it is null or empty.
        if (MRGSStringUtils.isNotEmpty(payload)) {
            request.setDeveloperPayload(payload);
        }

        BillingMetrics.logPurchasingEvent();

        iapClient.createPurchaseIntent(request)
                .addOnSuccessListener(new PurchaseIntentSuccessListener(this, product, activity))
                .addOnFailureListener(new PurchaseIntentFailureListener(this, product));
    }

    /**
     * A purchase for a product that is not loaded fails with unknownProduct and a stub, and
     * nothing is reported.
     */
    private void verifyProductAndReport(@Nullable HuaweiProduct skuDetails, @NonNull HuaweiPurchase purchase) {
        if (skuDetails == null) {
            final String sku = purchase.getSku();
            final MRGSBillingProduct stub = new BillingProduct(sku);
            onPurchaseFailed(MRGSBillingError.unknownProduct(sku), stub, purchase, null);
        } else {
            reportPurchase(skuDetails, purchase);
        }
    }

    /**
     * A missing result, a missing status or a status without a resolution each fail the purchase
     * with code 1 and a distinct message.
     */
    private void handlePurchaseIntentResult(MRGSBillingProduct product, Activity activity, PurchaseIntentResult result) {
        if (result == null) {
            onPurchaseFailed(MRGSBillingError.MRGSBillingError(1, "result is null."), product, null, null);
            return;
        }
        final Status status = result.getStatus();
        if (status == null) {
            onPurchaseFailed(MRGSBillingError.MRGSBillingError(1, "status is null."), product, null, null);
            return;
        }

        if (status.hasResolution()) {
            // The status is wrapped in StatusFix and passed with the activity to
            // HuaweiBillingProxyActivity.a.
            HuaweiBillingProxyActivity.a(activity, new StatusFix(status));
        } else {
            onPurchaseFailed(MRGSBillingError.MRGSBillingError(1, "resolution intent is null."), product, null, null);
        }
    }

    private void handlePurchaseError(int errorCode, @Nullable PurchaseResultInfo result) {
        // A null result gives the message "unknown"; the store's error code is kept as it is.
        final String message = result != null ? result.getErrMsg() : "unknown";
        MRGSLog.d("MRGSBilling proceedPurchasesError: errorCode - " + errorCode + " message - " + message);

        HuaweiPurchase purchase = null;
        if (result != null) {
            try {
                purchase = new HuaweiPurchase(result);
            } catch (JSONException e) {
                MRGSLog.d("MRGSBilling Couldn't parse transaction while error purchase.");
            }
        }
        // Uses the same fallback as a cancelled purchase: the loaded product, else a stub named
        // after the SKU, else "unknown".
        final String productId = purchase != null ? purchase.getSku() : null;
        MRGSBillingProduct product = findProduct(productId);
        if (product == null) {
            product = new BillingProduct(MRGSStringUtils.isNotEmpty(productId) ? productId : "unknown");
        }

        onPurchaseFailed(MRGSBillingError.huawei(errorCode, message), product, purchase, null);
    }

    private void onPurchaseIntentFailure(MRGSBillingProduct product, Exception e) {
        MRGSLog.d("MRGSBilling createPurchaseIntent, onFiled: " + e);
        onPurchaseFailed(MRGSBillingError.MRGSBillingError(1, e.getMessage()), product, null, null);
    }

    /**
     * The task always runs on the UI thread, either posted now or posted later by
     * flushPendingTasks. After a failed check it still runs, with isConnected returning false.
     */
    private void runWhenConnected(Runnable task) {
        if (isConnected()) {
            MRGSThreadUtil.runOnUiThread(task);
        } else {
            pendingTasks.add(task);
            // A no-op if a check is already running, so several queued tasks share one check.
            connectToService();
        }
    }

    @Override
    public void restorePurchases() {
        // Goes to the UI thread once connected, then moves the owned-purchase query to a
        // background thread.
        runWhenConnected(this::loadOwnedPurchasesInBackground);
    }

    @Override
    protected boolean sendRestoredReceipt(@NonNull HuaweiPurchase purchase) {
        // Returns false without reporting when the purchase's SKU has no loaded product.
        final HuaweiProduct product = findProduct(purchase.getSku());
        if (product != null) reportPurchase(product, purchase);
        return product != null;
    }

    private void notifyAvailable(MRGSBilling.MRGSBillingAvailableCallback callback) {
        if (callback == null) return;

        callback.onAvailable(isConnected());
    }

    /**
     * A null result is ignored.
     */
    private static void startSubscriptionActivity(Activity activity, StartIapActivityResult result) {
        if (result != null) {
            result.startActivity(activity);
        }
    }

    private static void logSubscriptionFailure(Exception ex) {
        MRGSLog.d("MRGSBilling startIapActivity onFailure: " + ex);
    }

    @Override
    public void onPurchaseResult(int responseCode, @Nullable PurchaseResultInfo result) {
        // Code 0 with a null result skips this branch and is treated as an error with code 0.
        if (responseCode == 0 && result != null) {
            BillingMetrics.logPurchasedEvent();
            // Parsing and reporting leave the caller's thread.
            processPurchaseInBackground(result);
        } else if (responseCode == 60000) {
            // 60000: the purchase was canceled
            BillingMetrics.logCanceledEvent();
            handleCancelledPurchase(result);
        } else {
            BillingMetrics.logFailedEvent();
            handlePurchaseError(responseCode, result);
        }
    }

    private void proceedPurchaseAsync(PurchaseResultInfo purchase) {
        proceedPurchase(purchase);
    }

    private void reportCancelled(@Nullable MRGSBillingProduct product, @NonNull HuaweiPurchase purchase) {
        // A stub is built from the SKU when the product is not loaded, and the purchase goes to
        // onPurchasePending.
        product = product == null ? new BillingProduct(purchase.getSku()) : product;
        onPurchasePending(product, purchase);
    }

    private void reportError(@NonNull MRGSError error, @Nullable MRGSBillingProduct product, @NonNull HuaweiPurchase purchase) {
        // The same stub fallback is used before the purchase is failed with the given error.
        product = product == null ? new BillingProduct(purchase.getSku()) : product;
        onPurchaseFailed(error, product, purchase, null);
    }

    @Override
    public void completePurchase(@NonNull HuaweiProduct skuDetails, @NonNull HuaweiPurchase purchase, @NonNull ValidationResultV2 validationResult) {
        // "cons" products are consumed on a background thread and completed only after the store
        // confirms. Other types complete at once.
        if (skuDetails.getType().equals("cons")) {
            MRGSThreadUtil.invokeInBackground(() -> consumePurchase(purchase, skuDetails, validationResult));
        } else {
            onPurchaseCompleted(skuDetails, purchase, validationResult);
        }
    }

    private void consumePurchase(HuaweiPurchase purchase, HuaweiProduct skuDetails, ValidationResultV2 verified) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // The consume request is identified only by the purchase token.
        req.setPurchaseToken(purchase.getPurchaseToken());

        iapClient.consumeOwnedPurchase(req)
                .addOnSuccessListener(new ConsumeSuccessListener(this, skuDetails, purchase, verified))
                .addOnFailureListener(new ConsumeFailureListener(this, skuDetails, purchase, verified));
    }

    private void handleConsumeResult(HuaweiProduct skuDetails, HuaweiPurchase purchase, ValidationResultV2 validationResult, ConsumeOwnedPurchaseResult result) {
        // Any status other than Status.SUCCESS fails the purchase with the store's return code and
        // message, and keeps the validation result.
        if (result.getStatus() == Status.SUCCESS) {
            onPurchaseCompleted(skuDetails, purchase, validationResult);
        } else {
            final MRGSError error = MRGSBillingError.huawei(result.getReturnCode(), result.getErrMsg());
            onPurchaseFailed(error, skuDetails, purchase, validationResult);
        }
    }

    private void handleConsumeFailure(HuaweiProduct skuDetails, HuaweiPurchase purchase, ValidationResultV2 validationResult, Exception e) {
        MRGSLog.d("MRGSBilling consumeOwnedPurchase failed: " + e);

        // An exception from the consume task becomes error code 1 and is also counted in the
        // consuming-failed metric.
        final MRGSError error = MRGSBillingError.MRGSBillingError(1, e.getMessage());
        BillingMetrics.logConsumingFailedEvent();
        onPurchaseFailed(error, skuDetails, purchase, validationResult);
    }

    // The store's task listeners are classes of their own: they reach the private steps above through these.
    static void onBillingSetupFailed(HuaweiBilling billing, Exception exception) {
        billing.onBillingSetupFailed(exception);
    }

    static void onEnvReadyResult(HuaweiBilling billing, IsEnvReadyResult result) {
        billing.onEnvReadyResult(result);
    }

    static void handlePurchaseIntentResult(HuaweiBilling billing, MRGSBillingProduct product, Activity activity, PurchaseIntentResult result) {
        billing.handlePurchaseIntentResult(product, activity, result);
    }

    static void onPurchaseIntentFailure(HuaweiBilling billing, MRGSBillingProduct product, Exception e) {
        billing.onPurchaseIntentFailure(product, e);
    }

    static void handleConsumeResult(HuaweiBilling billing, HuaweiProduct skuDetails, HuaweiPurchase purchase, ValidationResultV2 validationResult, ConsumeOwnedPurchaseResult result) {
        billing.handleConsumeResult(skuDetails, purchase, validationResult, result);
    }

    static void handleConsumeFailure(HuaweiBilling billing, HuaweiProduct skuDetails, HuaweiPurchase purchase, ValidationResultV2 validationResult, Exception e) {
        billing.handleConsumeFailure(skuDetails, purchase, validationResult, e);
    }

    /**
     * Public entry points that hand subscription-screen results to the private helpers above.
     */
    public static void onSubscriptionActivity(Activity activity, StartIapActivityResult result) {
        startSubscriptionActivity(activity, result);
    }

    public static void onSubscriptionActivityFailure(Exception ex) {
        logSubscriptionFailure(ex);
    }
}
