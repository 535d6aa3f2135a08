/*
 * Connects the billing abstraction to the Facebook cloud-gaming InAppPurchaseLibrary. Availability
 * checks, product loads, restores and purchases each queue a callback through whenReady, which
 * starts one library readiness request at a time; the readiness result is then handed to every
 * queued callback as a ready flag plus an optional error. Product loading and restoring hand off
 * to collector objects, whose callback classes report back through the inherited notify methods. A
 * successful purchase response becomes a purchase report sent through MRGSTransferManager, and
 * finishTransaction consumes purchases that are not yet consumed before reporting them finished.
 * The pending callback list and the initializing flag are the state that these paths share.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.BillingMetrics;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.PurchaseReport;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import validation.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class FacebookBilling extends AbstractBilling<Product2, PurchaseRecord> {

    /**
     * Error code that onPurchaseResponse treats as a cancellation: it logs a cancel metric and
     * goes to recordPurchase instead of reporting a failure.
     */
    private static final int CANCELLED_ERROR_CODE = 2581004;

    private final Context context;

    /**
     * Callbacks waiting for the readiness result, guarded by synchronizing on the list itself;
     * onLibraryReady copies and clears it under that lock and runs the copies outside it.
     */
    private final List<BiConsumer<Boolean, MRGSError>> pendingCallbacks = new ArrayList<>();

    /**
     * True while a readiness request is outstanding; volatile so that the reset made under the
     * lock in onLibraryReady is seen by whenReady callers on other threads.
     */
    private volatile boolean initializing = false;

    public FacebookBilling(@NonNull Context context) {
        super("facebook-cloud");
        this.context = context;
        // The field is assigned before this check, so a null context still makes construction fail
        // with this message.
        Preconditions.checkNotNull(context, "Context cannot be null.");
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        try {
            // The synchronous form only tests that the library class can be loaded; unlike the
            // callback overload, it does not wait for the library to report readiness.
            Class.forName("com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBilling.MRGSBillingAvailableCallback callback) {
        // With a null callback nothing is queued and no readiness request is started.
        if (callback != null) {
            // Only the ready flag reaches the caller; the error from initialization is dropped.
            whenReady(context, (result, error) -> callback.onAvailable(result));
        }
    }

    /**
     * Adds a callback to be executed once the InAppPurchaseLibrary is ready.
     * If the library is not yet initialized, it will initialize it. Callbacks are executed
     * when the library is ready or if an error occurs during initialization.
     *
     * @param context  The context used to initialize the InAppPurchaseLibrary.
     * @param callback A callback that will be invoked with a boolean indicating readiness
     *                 or an error if the library is not ready.
     */
    private void whenReady(@NonNull Context context, @NonNull BiConsumer<Boolean, MRGSError> callback) {
        // The callback is queued before the flag is checked, so a readiness result that arrives
        // after this point still includes it.
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(callback);
        }

        // Only a caller that finds no request pending starts onReady; later callers just queue and
        // share that same result.
        if (!initializing) {
            initializing = true;

            InAppPurchaseLibrary.onReady(context, new ValidationDaemonWHandler(this));
        }
    }

    @Override
    public void loadProducts(@NonNull Set<? extends MRGSPair<String, String>> entries) {
        whenReady(context, (isReady, error) -> onProductsLoaded(entries, isReady, error));
    }

    /**
     * entries are the requested SKU and type pairs, passed raw to both the catalog collector and
     * SkuCallback.
     */
    private void onProductsLoaded(Set entries, Boolean isReady, MRGSError error) {
        if (!isReady) {
            notifyProductsFailed(error);
        } else {
            // SkuCallback compares the returned products with these same entries so that it can
            // report which requested SKUs the store did not return.
            new SkuCatalogCollector(context, entries)
                    .collect(new SkuCallback(this, entries));
        }
    }

    @Override
    public void restorePurchases() {
        whenReady(context, this::onRestoreReady);
    }

    private void onRestoreReady(Boolean isReady, MRGSError error) {
        // RestoreCallback fills this list; if the library is not ready, an empty list is reported
        // as a completed restore instead of a failure.
        List<PurchaseRecord> restored = new ArrayList<>();
        if (!isReady) {
            MRGSLog.d("MRGSBilling restoreTransaction failed, cause: " + error);
            notifyRestoreCompleted(restored);
        } else {
            new PurchasesCollector(context).collect(new RestoreCallback(this, restored));
        }
    }

    @Override
    public void purchase(@NonNull Activity activity, @NonNull PurchaseContext<Product2> ctx) {
        whenReady(context, (isReady, error) -> onPurchaseReady(ctx, isReady, error));
    }

    private void onPurchaseReady(PurchaseContext ctx, Boolean isReady, MRGSError error) {
        Product2 product = (Product2) ctx.getProduct();
        if (!isReady) {
            // No purchase record or validation result exists at this stage, so both are passed as
            // null.
            notifyPurchaseFailed(error, product, null, null);
        } else {
            String sku = product.getSku();
            String developerPayload = ctx.getDeveloperPayload();

            // Logged before the library call, so this metric counts attempts whatever their
            // outcome.
            BillingMetrics.logPurchasingEvent();

            InAppPurchaseLibrary.purchase(context, sku, developerPayload, new ValidationDaemonXHandler(this, ctx));
        }
    }

    private void handlePurchaseResponse(PurchaseContext ctx, GraphResponse response) {
        onPurchaseResponse(ctx, response);
    }

    /**
     * Handles the response from an in-app purchase request and processes the result.
     * <p>
     * This method verifies the response, handles errors such as cancellations or failures,
     * and processes the purchase data if the operation is successful.
     *
     * @param ctx      The purchase context containing the product information.
     * @param response The response from the InAppPurchaseLibrary containing the result of the purchase request.
     */
    public void onPurchaseResponse(@NonNull PurchaseContext<Product2> ctx, @Nullable GraphResponse response) {
        MRGSLog.d("MRGSBilling InAppPurchaseLibrary.purchase: " + response);

        Product2 product = ctx.getProduct();

        // A null response, an error response and a response without a JSON body each end the flow
        // early with their own notification.
        if (response == null) {
            notifyPurchaseFailed(MRGSBillingError.MRGSBillingError(0, "Purchase response is null"), product, null, null);
            return;
        }

        FacebookRequestError error = response.getError();
        if (error != null) {
            int errorCode = error.getErrorCode();

            if (errorCode == CANCELLED_ERROR_CODE) {
                BillingMetrics.logCanceledEvent();

                recordPurchase(product, null);
            } else {
                // Any error code other than the cancellation code becomes a Facebook billing error
                // that carries the code and message, counted as a failed purchase.
                MRGSError errorDetails = MRGSBillingError.facebook(errorCode, error.getErrorMessage());

                BillingMetrics.logFailedEvent();

                notifyPurchaseFailed(errorDetails, product, null, null);
            }

            return;
        }

        JSONObject purchaseData = response.getJSONObject();
        if (purchaseData == null) {
            notifyPurchaseFailed(MRGSBillingError.MRGSBillingError(0, "Purchase data is null"), product, null, null);
            return;
        }

        // The purchased metric is logged only after the error check and the body check have both
        // passed.
        BillingMetrics.logPurchasedEvent();

        processPurchaseData(product, Purchase2.from(purchaseData));
    }

    @Override
    public void finishTransaction(@NonNull Product2 product, @NonNull PurchaseRecord record, @NonNull ValidationResultV2 result) {
        // Records that are already consumed skip the consume call and finish at once.
        if (record.isConsumed()) {
            notifyPurchaseFinished(product, record, result);
        } else {
            // The consume request is started on a background thread instead of the calling thread.
            MRGSThreadUtil.invokeInBackground(() -> consumePurchase(record, product, result));
        }
    }

    private void consumePurchase(PurchaseRecord record, Product2 product, ValidationResultV2 result) {
        InAppPurchaseLibrary.consumePurchase(context, record.getPurchaseToken(), new PurchaseResultCallback(this, product, record, result));
    }

    /**
     * A null response and an error response both count as a consume failure reported with the
     * record and validation result attached; only a response without an error finishes the
     * purchase.
     */
    private void onConsumeResponse(Product2 product, PurchaseRecord purchase, ValidationResultV2 result, GraphResponse response) {
        if (response == null) {
            MRGSError error = MRGSBillingError.MRGSBillingError(0, "InAppPurchaseLibrary.consumePurchase, failed: response is null");
            BillingMetrics.logConsumingFailedEvent();

            notifyPurchaseFailed(error, product, purchase, result);
        } else {
            FacebookRequestError error = response.getError();
            if (error != null) {
                MRGSError errorDetails = MRGSBillingError.facebook(error.getErrorCode(), error.getErrorMessage());
                BillingMetrics.logConsumingFailedEvent();

                notifyPurchaseFailed(errorDetails, product, purchase, result);
            } else {
                notifyPurchaseFinished(product, purchase, result);
            }
        }
    }

    @NonNull
    @Override
    public HttpRequest prepareTransaction(@NonNull Product2 product, @NonNull PurchaseRecord purchase) throws Exception {
        return null;
    }

    /**
     * Dispatches one readiness result to every callback that was queued before the snapshot below
     * was taken.
     */
    private void onLibraryReady(GraphResponse response) {
        MRGSLog.d("MRGSBilling InAppPurchaseLibrary.onReady: " + response);

        List<BiConsumer<Boolean, MRGSError>> callbacks;
        boolean isReady = false;
        synchronized (pendingCallbacks) {
            callbacks = new ArrayList<>(pendingCallbacks);

            pendingCallbacks.clear();

            // The flag is reset inside the same lock that guards queuing, so a callback added
            // after the snapshot finds the flag false and starts a new readiness request.
            initializing = false;
        }

        // The error and readiness are worked out separately: an error response gives isReady false
        // plus an error, while a missing or non-empty body gives isReady false with a null error.
        MRGSError error = null;
        FacebookRequestError requestError = response.getError();
        if (requestError != null) {
            error = MRGSBillingError.facebook(requestError.getErrorCode(), "ErrorMessage: + " + requestError.getErrorMessage() + ", original response: " + response);
        }

        // An empty JSON object in the response means the library is ready.
        JSONObject responseJSON = response.getJSONObject();
        // For example, a body of {} has length 0 and counts as ready, but {"a":1} does not.
        if (responseJSON != null && responseJSON.length() == 0) {
            isReady = true;
        }

        for (BiConsumer<Boolean, MRGSError> it : callbacks) {
            it.accept(isReady, error);
        }
    }

    /**
     * Wraps the purchase data in a {@link PurchaseRecord} and records the purchase.
     *
     * @param product       The {@link Product2} instance.
     * @param purchase      The {@link Purchase2} containing the purchase details.
     */
    private void processPurchaseData(@NonNull Product2 product, @NonNull Purchase2 purchase) {
        recordPurchase(product, new PurchaseRecord(purchase));
    }

    private void recordPurchase(@NonNull Product2 product, @NonNull PurchaseRecord record) {
        PurchaseReport.Builder purchase = new PurchaseReport.Builder(false);

        // A non-empty value is parsed with Double.parseDouble, so "4.99" becomes 4.99 paired with
        // the record's currency; non-numeric text throws NumberFormatException.
        String priceCurrencyCode = record.getPrice();
        if (MRGSStringUtils.isNotEmpty(priceCurrencyCode)) {
            purchase.setPrice(Double.parseDouble(priceCurrencyCode), record.getCurrency());
        }

        purchase.setDescription(product.getDescription())
                .setTitle(product.getTitle())
                .setSku(product.getSku())
                .setTransactionId(record.getPaymentId())
                .setReceipt(record.getSignedRequest())
                .setDeveloperPayload(record.getDeveloperPayload())
                .setBillingName(getBillingName());


        // When no current user is present, an empty user id is sent.
        String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
        purchase.setUserId(userId);
        purchase.setProductType(product.getType());

        MRGSTransferManager.sendPurchase(purchase);
    }
}
