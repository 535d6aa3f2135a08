/*
 * Runs MRGS billing on the Facebook cloud-gaming InAppPurchaseLibrary: it loads the product
 * catalog, starts purchases, sends purchase details through MRGSTransferManager.sendBillingParams,
 * then finds, consumes and reports each validated purchase. A purchase goes buyItem,
 * startPurchase, a shared availability check, InAppPurchaseLibrary.purchase, onPurchaseResponse,
 * onPurchaseComplete and sendBillingParams; the answer returns through the
 * OnPurchaseValidationListener methods requestSuccess or requestFail, and requestSuccess goes on
 * to getPurchases, consumePurchase and postPurchaseResult. Availability checks queue in
 * availabilityCallbacks, and one onReady request answers all of them. A restore feeds owned
 * purchases through the same processPurchase path and counts them down in onPurchaseFinished.
 * Every delegate callback is posted to the UI thread.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.internal.BillingDiagnostic;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.billing.internal.MRGSPayLog;
import games.my.mrgs.billing.internal.PayloadStorage;
import games.my.mrgs.billing.internal.TransactionStorage;
import games.my.mrgs.billing.internal.ValidationResultV2;
import games.my.mrgs.billing.internal.StoredTransaction;
import games.my.mrgs.billing.internal.JsonBillingProduct;
import games.my.mrgs.billing.internal.Purchase2;
import games.my.mrgs.billing.internal.utils.BillingUtils;
import games.my.mrgs.internal.BillingParams;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import locator.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

final class FacebookCloudBilling extends MRGSBilling implements OnPurchaseValidationListener {

    private static final String LOG_TAG = "f";
    /**
     * Facebook error code that onPurchaseResponse reports as a user cancellation instead of a
     * failure.
     */
    private static final int CANCEL_ERROR_CODE = 2581004;

    private boolean autoRestoreEnabled;         // Restore transactions after products are loaded if true

    /**
     * Empty until setDelegate gets a non-null delegate; each notify method checks it, so results
     * that arrive with no delegate are dropped.
     */
    @NonNull
    private Optional<MRGSBillingDelegate> delegate = Optional.empty();
    /**
     * Products from catalog loads, keyed by sku. Entries are replaced by sku and not removed here,
     * so a later load adds to earlier ones. Purchases and restores only work for skus in this map.
     */
    private final Map<String, JsonBillingProduct> loadedProducts = new ConcurrentHashMap<>();
    /**
     * Restored purchases still to finish; onPurchaseFinished takes one out per success or failure
     * and ends the restore when the queue is empty.
     */
    final ConcurrentLinkedQueue<Purchase2> pendingRestoredPurchases = new ConcurrentLinkedQueue<>();        // restored transactions
    /**
     * True from restoreTransaction until the restore ends or fails; it blocks a second restore and
     * tells onPurchaseFinished to count down pendingRestoredPurchases.
     */
    volatile boolean restoreRunning;
    private final Context context;
    /**
     * Last request passed to startPurchase; requestFail takes its product id when the answer comes
     * without a sku.
     */
    private Optional<MRGSBillingEntities.MRGSBankPurchaseRequest> pendingPurchaseRequest = Optional.empty();
    /**
     * Result built in onPurchaseComplete while it waits for validation; buildPurchaseResult reuses
     * its transaction and payload only when the payment id matches.
     */
    private Optional<MRGSBillingEntities.MRGSBankPurchaseResult> pendingPurchaseResult = Optional.empty();
    /**
     * Callers waiting for an availability answer; guarded by its own lock and emptied by
     * onBillingReady.
     */
    private final List<BiConsumer<Boolean, String>> availabilityCallbacks = new ArrayList<>();
    /**
     * Set while an onReady request is in flight, so other checks join that request instead of
     * starting another.
     */
    private volatile boolean checkingAvailability = false;
    /**
     * Developer payload per sku, saved when a purchase starts and read back for failure results
     * and consumable user ids.
     */
    private final PayloadStorage payloadStorage = new PayloadStorage();
    /**
     * Validated non-consumable transactions per transaction id and user, timed with server time; a
     * hit in onPurchaseComplete skips sending the purchase again.
     */
    private final TransactionStorage transactionStorage = new TransactionStorage(FacebookCloudBilling::currentServerTime);
    /**
     * Skus sent by sendBillingParams and not yet answered; sendBillingParams skips a sku that is
     * already here, and requestSuccess or requestFail take it out.
     */
    private final List<String> processingSkus = Collections.synchronizedList(new ArrayList<>());

    private static Long currentServerTime() {
        // Server time from MRGService, cast to long for TransactionStorage.
        return (long) MRGService.getInstance().getServerTime();
    }

    @NonNull
    public static FacebookCloudBilling createInstance() {
        return new FacebookCloudBilling(MRGService.getAppContext());
    }

    FacebookCloudBilling(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void autoRestoreTransactions(boolean isAutoRestore) {
        MRGSLog.d(LOG_TAG + " autoRestoreTransactions is " + (isAutoRestore ? "enabled" : "disabled"));
        autoRestoreEnabled = isAutoRestore;
    }

    @Override
    public void buyItem(String sku) {
        MRGSLog.function();
        // Forwards with an empty developer payload.
        buyItem(sku, "");
    }

    @Override
    public void buyItem(String sku, String developerPayload) {
        MRGSLog.function();

        // A null sku fails at once with code 3 and no product, so the result has an empty sku.
        if (sku == null) {
            failPurchase(MRGSBillingError.MRGSBillingError(3, "Sku can not be null"), null);
            return;
        }

        final MRGSBillingEntities.MRGSBankPurchaseRequest request =
            new MRGSBillingEntities.MRGSBankPurchaseRequest(sku, developerPayload);
        startPurchase(request);
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        if (request != null) {
            startPurchase(request);
        } else {
            failPurchase(MRGSBillingError.MRGSBillingError(3, "MRGSBankPurchaseRequest can not be null"), null);
        }
    }

    @Override
    public String getBillingName() {
        return "facebook-cloud";
    }

    @Override
    @NonNull
    public List<MRGSBillingProduct> getLoadedProducts() {
        MRGSLog.function();
        // Returns a copy, so callers can't change the map, and later loads don't change the list
        // they hold.
        return new ArrayList<>(loadedProducts.values());
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProductInfo(String sku) {
        return getProductInternal(sku).orElse(null);
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        // Only checks that the Facebook SDK class is on the classpath; the callback overload asks
        // the library whether it is ready.
        try {
            Class.forName("com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBillingAvailableCallback callback) {
        MRGSLog.function();
        // A null callback starts no check at all.
        if (callback != null) {
            checkBillingAvailable(context,
                (available, reason) -> notifyAvailable(callback, available, reason)
            );
        }
    }

    private static void notifyAvailable(MRGSBillingAvailableCallback callback, Boolean available, String reason) {
        callback.onAvailable(available);
    }

    @Override
    public void openSubscriptionManager(@NonNull Activity context) {
        MRGSLog.d("Not supported yet for facebook-cloud billing");
    }

    @Override
    public void redeemPromoCode(String redeemCode) {
    }

    @Override
    public void requestFail(int code, String data, String sku, MRGSMap special) {
        // The answer may come without a sku; fall back to the product of the last started
        // purchase.
        if (sku == null) {
            sku = pendingPurchaseRequest.isPresent()
                ? pendingPurchaseRequest.get().getProductId()
                : null;
        }

        final Optional<JsonBillingProduct> item = getProductInternal(sku);
        // A known sku clears only its own in-flight mark. If the sku can't be matched, every mark
        // is dropped so that later purchases can still be sent.
        if (item.isPresent()) {
            processingSkus.remove(sku);
        } else {
            processingSkus.clear();
        }

        failPurchase(MRGSBillingError.MRGSBillingError(code, data), item.isPresent() ? item.get() : null);
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest productsRequest) {
        MRGSLog.function();
        // Recorded in diagnostics before the empty check, so empty requests are counted too.
        ServiceLocator.get(BillingDiagnostic.class).loadProducts();
        // An empty request fails with code 3 on the UI thread and never contacts the library.
        if (productsRequest.isEmpty()) {
            postProductsError(
                BankProductsResponse.newInstance(
                    MRGSBillingError.MRGSBillingError(3, "productsRequest with empty products")
                )
            );
            return;
        }

        checkBillingAvailable(
            context,
            (available, reason) -> loadProductsAfterCheck(productsRequest, available, reason)
        );
    }

    private void loadProductsAfterCheck(MRGSBillingEntities.MRGSBankProductsRequest productsRequest, Boolean available, String reason) {
        // Unavailable billing reports code 1, using the library's response text when there is one.
        if (!available) {
            final String reasonMessage = (reason == null)
                ? "requestProductsInfoWithRequest failed, case service unavailable"
                : reason;
            postProductsError(BankProductsResponse.newInstance(
                MRGSBillingError.MRGSBillingError(1, reasonMessage)));
            return;
        }

        // The collector fetches the whole catalog; ProductsResultCallback stores the products and
        // lists the requested skus that were missing.
        final ProductCollector skuDetailsCollector = new ProductCollector(context, productsRequest);
        skuDetailsCollector.collect(new ProductsResultCallback(this, productsRequest));
    }

    void storeProduct(@NonNull JsonBillingProduct item) {
        MRGSLog.function();
        MRGSLog.d("add item sku: " + item.getSku() + "; item: " + item);
        loadedProducts.put(item.getSku(), item);
        MRGSLog.d("size: " + loadedProducts.size());
    }

    private void notifyProductsLoaded(MRGSBillingEntities.MRGSBankProductsResponse response) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveProductsResponse(response);
        }
        // Auto-restore runs only after a successful load, because restoreTransaction needs loaded
        // products.
        if (autoRestoreEnabled) {
            restoreTransaction();
        }
    }

    private void notifyProductsError(MRGSBillingEntities.MRGSBankProductsResponse response) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveProductsError(response);
        }
    }

    void postProductsLoaded(MRGSBillingEntities.MRGSBankProductsResponse response) {
        MRGSThreadUtil.runOnUiThread(() -> notifyProductsLoaded(response));
    }

    void postProductsError(MRGSBillingEntities.MRGSBankProductsResponse response) {
        MRGSThreadUtil.runOnUiThread(() -> notifyProductsError(response));
    }

    @Override
    public void requestSuccess(@NonNull ValidationResultV2 purchaseAnswer, @NonNull MRGSMap special) {
        MRGSLog.d(LOG_TAG + " requestSuccess answer: " + purchaseAnswer.getMessage());
        final String sku = purchaseAnswer.getProductId();
        final JsonBillingProduct item = getProductInternal(sku).orElse(null);
        // An unknown product id fails with code 3 and clears every in-flight mark, because the sku
        // to clear can't be matched.
        if (item == null) {
            final MRGSError error = MRGSBillingError.MRGSBillingError(3, "Unknown sku: " + sku);
            processingSkus.clear();
            failPurchase(error, new BillingProduct(sku));
        } else {
            processingSkus.remove(sku);
            // After validation the purchase still has to be found among the owned purchases, and
            // consumed if needed, before success is reported.
            verifyPurchaseInBackground(item, purchaseAnswer);
        }
    }

    @NonNull
    private Optional<JsonBillingProduct> getProductInternal(String sku) {
        MRGSLog.function();

        JsonBillingProduct item = null;
        // A null or unknown sku gives an empty Optional.
        if (sku != null && loadedProducts.containsKey(sku)) {
            item = loadedProducts.get(sku);
            MRGSLog.d("getProductInfoInternal item is: " + item);
        } else {
            MRGSLog.d("getProductInfoInternal item is: " + item);
        }

        return Optional.ofNullable(item);
    }

    @Override
    public void restoreTransaction() {
        MRGSLog.function();
        ServiceLocator.get(BillingDiagnostic.class).restoreTransactions();
        // Restore types each owned purchase from the product map, so it does nothing until
        // products are loaded.
        if (loadedProducts.isEmpty()) {
            MRGSLog.d("restoreTransaction called but products list is empty");
            return;
        }

        // The flag is set before the asynchronous check starts, so calls made during the check are
        // ignored.
        if (restoreRunning) {
            MRGSLog.d("restoreTransaction is already running");
            return;
        }

        restoreRunning = true;

        // Goes through the shared availability check; the answer arrives in
        // handleRestoreAvailability.
        isBillingAvailable(context, this::handleRestoreAvailability);
    }

    private void handleRestoreAvailability(boolean available) {
        if (!available) {
            restoreRunning = false;
            MRGSLog.d("restoreTransaction failed, case service unavailable");
        } else {
            // Clears leftovers from an earlier restore before the new owned purchases are added.
            pendingRestoredPurchases.clear();
            // The collector gets a read-only view of the live map, not a copy.
            new OwnedPurchasesCollector(context, Collections.unmodifiableMap(loadedProducts))
                .collect(new RestoreResultCallback(this));
        }
    }

    private void notifyRestoreCompleted() {
        if (delegate.isPresent()) {
            delegate.get().onTransactionsRestoreCompleted();
        }
    }

    final void postRestoreCompleted() {
        MRGSThreadUtil.runOnUiThread(this::notifyRestoreCompleted);
    }

    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        MRGSLog.function();
        this.delegate = Optional.ofNullable(delegate);
    }

    private void startPurchase(@NonNull MRGSBillingEntities.MRGSBankPurchaseRequest purchaseRequest) {
        MRGSLog.function();
        ServiceLocator.get(BillingDiagnostic.class).buyProduct();
        // Remembered first, so a later requestFail without a sku can still name this product.
        pendingPurchaseRequest = Optional.of(purchaseRequest);

        final Activity activity = MRGService.getInstance().getCurrentActivity();
        final Optional<JsonBillingProduct> infoOptional =
            getProductInternal(purchaseRequest.getProductId());
        // Checks run in order (known sku, current activity, signed-in user, payload size); the
        // first one that fails reports with code 3, 1, 2 or 1 and stops.
        if (!infoOptional.isPresent()) {
            failPurchase(
                MRGSBillingError.MRGSBillingError(
                    3,
                    "Invalid SKU: " + purchaseRequest.getProductId()),
                new BillingProduct(purchaseRequest.getProductId())
            );
            return;
        }

        final JsonBillingProduct item = infoOptional.get();
        if (activity == null) {
            failPurchase(
                MRGSBillingError.MRGSBillingError(
                    1,
                    "[MRGS] BuyItem: activity is null"
                ), item
            );
            return;
        }

        if (!MRGSUsers.getInstance().getCurrentUserIdOptional().isPresent()) {
            failPurchase(
                MRGSBillingError.MRGSBillingError(
                    2,
                    "[MRGS] BuyItem: current user is unknown! Payment is not available!"
                ), item
            );
            return;
        }

        final String developerPayload = purchaseRequest.getDeveloperPayload().orElse(null);
        // The limit counts encoded bytes, not characters: 200 characters of two bytes each count
        // as 400 bytes and fail.
        if (developerPayload != null && developerPayload.getBytes().length > 255) {
            failPurchase(
                MRGSBillingError.MRGSBillingError(
                    1,
                    "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)"
                ), item
            );
            return;
        }
        // Stored before the availability check, so failures after this point can still report the
        // payload.
        payloadStorage.putPayload(purchaseRequest.getProductId(), developerPayload);
        checkBillingAvailable(context,
            (available, reason) -> onPurchaseAvailability(item, purchaseRequest, available, reason)
        );
    }

    private void checkBillingAvailable(@NonNull Context context, @Nullable BiConsumer<Boolean, String> callback) {
        // Null callbacks are not queued and start no request.
        if (callback != null) {
            synchronized (availabilityCallbacks) {
                availabilityCallbacks.add(callback);
            }
            // Only the first waiting caller starts onReady; callers that arrive later join the
            // queue and get the same answer.
            if (!checkingAvailability) {
                checkingAvailability = true;
                InAppPurchaseLibrary.onReady(context, this::onBillingReady);
            }
        }
    }

    private void onBillingReady(GraphResponse response) {
        MRGSLog.d(LOG_TAG + " isBillingAvailable response: " + response);
        final List<BiConsumer<Boolean, String>> callbacks;
        // Copied and cleared under the lock before any callback runs, so a callback that starts a
        // new check lands in a new round.
        synchronized (availabilityCallbacks) {
            callbacks = new ArrayList<>(availabilityCallbacks);
            availabilityCallbacks.clear();
            checkingAvailability = false;
        }

        // An error response marks billing unavailable for every waiter and sends the response to
        // the pay log; failures while logging are only written to the local log.
        if (response.getError() != null) {
            for (BiConsumer<Boolean, String> callback : callbacks) {
                callback.accept(false, response.toString());
            }

            try {
                MRGSPayLog.log("isBillingAvailable", "InAppPurchaseLibrary.onReady: " + response);
                MRGSPayLog.instance().sendToServer("InAppPurchaseLibrary");
            } catch (Throwable t) {
                MRGSLog.error(t.toString());
            }
        } else {
            JSONObject data = response.getJSONObject();
            // Without an error, billing counts as ready only when the body is an empty JSON
            // object: {} gives true, while a null body or any field gives false.
            final boolean success = data != null && data.length() == 0;
            for (BiConsumer<Boolean, String> callback : callbacks) {
                callback.accept(success, null);
            }
        }
    }

    private void onPurchaseAvailability(JsonBillingProduct item, MRGSBillingEntities.MRGSBankPurchaseRequest purchaseRequest, Boolean available, String reason) {
        if (!available) {
            // Also clears the restore flag, so a later restore can start again.
            restoreRunning = false;
            final String reasonMessage = (reason == null)
                ? "buyItem failed, case service unavailable"
                : reason;
            failPurchase(
                MRGSBillingError.MRGSBillingError(1, reasonMessage),
                item
            );
        } else {
            final String skuId = item.getSku();
            final String payload = purchaseRequest.getDeveloperPayload().orElse(null);
            BillingMetrics.logPurchasingEvent();
            // The result comes back asynchronously in onPurchaseCompleted.
            InAppPurchaseLibrary.purchase(context, skuId, payload, response -> onPurchaseCompleted(item, response));
        }
    }

    private void onPurchaseCompleted(JsonBillingProduct item, GraphResponse response) {
        MRGSLog.d(LOG_TAG + " InAppPurchaseLibrary.purchase, onCompleted");
        onPurchaseResponse(item, response);
    }

    public void onPurchaseResponse(@NonNull JsonBillingProduct item, @Nullable GraphResponse response) {
        MRGSLog.function();

        // Each failure goes to failPurchase with the product. Only CANCEL_ERROR_CODE takes the
        // cancel path, which calls the delegate's cancel method and does not count down a running
        // restore.
        if (response == null) {
            MRGSLog.d(LOG_TAG + " Purchase response is null");
            failPurchase(MRGSBillingError.facebookError(1, "Purchase response is null"), item);
            return;
        }

        final FacebookRequestError error = response.getError();
        if (error != null) {
            if (error.getErrorCode() == CANCEL_ERROR_CODE) {
                BillingMetrics.logCanceledEvent();
                onPurchaseCanceled(item, error);
            } else {
                MRGSLog.d(LOG_TAG + " InAppPurchaseLibrary.purchase, failed: " + error);
                BillingMetrics.logFailedEvent();
                failPurchase(MRGSBillingError.facebookError(error.getErrorCode(), error.getErrorMessage()), item);
            }
            return;
        }

        final JSONObject jsonObject = response.getJSONObject();
        // A successful response must carry the purchase JSON; it is parsed into Purchase2 and
        // handled the same way as a restored purchase.
        if (jsonObject == null) {
            MRGSLog.d(LOG_TAG + " InAppPurchaseLibrary.purchase, jPurchase is null");
            failPurchase(MRGSBillingError.facebookError(0, "purchase response is null"), item);
            return;
        }

        BillingMetrics.logPurchasedEvent();
        processPurchase(Purchase2.from(jsonObject));
    }

    private void onPurchaseCanceled(@NonNull JsonBillingProduct item, @NonNull FacebookRequestError error) {
        MRGSLog.function();
        final MRGSError mrgsError = MRGSBillingError.facebookError(error.getErrorCode(), "User canceled purchase");
        postPurchaseCancelled(new BankPurchaseResult(item.getSku(), item, mrgsError, item.developerPayload));
    }

    void processPurchase(@NonNull Purchase2 purchase) {
        MRGSLog.function();
        onPurchaseComplete(purchase);
    }

    private void onPurchaseComplete(@NonNull Purchase2 purchase) {
        MRGSLog.function();
        final String sku = purchase.getSku();
        final Optional<JsonBillingProduct> infoOptional = getProductInternal(sku);

        // The purchase ids are copied onto the shared product object, so later reads of this
        // product see the latest purchase.
        if (infoOptional.isPresent()) {
            final String dataSignature = purchase.getSignedRequest();
            final String developerPayload = purchase.getDeveloperPayload();
            final JsonBillingProduct item = infoOptional.get();

            item.transactionId = purchase.getPaymentId();
            item.rawPurchaseInfo = purchase.getOriginalPurchase().toString();
            item.purchaseToken = purchase.getPurchaseToken();

            logSignature(dataSignature, developerPayload);

            final BankTransaction transaction = new BankTransaction();
            transaction.setTransactionId(purchase.getPaymentId());
            transaction.setRawPurchaseResult(purchase.getOriginalPurchase().toString());
            transaction.setSignature(dataSignature);
            transaction.setOriginalPurchaseTime(purchase.getPurchaseTime());

            Optional<MRGSBillingEntities.MRGSBankPurchaseResult> result = Optional.of(
                new BankPurchaseResult(item.getSku(), item, transaction, developerPayload)
            );
            // A transaction already validated for this user is found in storage; its stored answer
            // is merged in and success is posted without sending the purchase again.
            final String transactionId = transaction.getTransactionId();
            final StoredTransaction restoredTransaction =
                transactionStorage.getTransaction(
                    transactionId,
                    MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("")
            );
            if (restoredTransaction != null) {
                BillingUtils.mergeTransactionData(transaction, new ValidationResultV2(restoredTransaction));
                postPurchaseResult(result);
            } else {
                // There is one slot: a later purchase, for example during a restore, replaces it,
                // and buildPurchaseResult then rebuilds the transaction when the payment ids
                // differ.
                pendingPurchaseResult = result;
                sendBillingParams(item, purchase, developerPayload);
            }
        } else {
            // The product is not loaded here, so the result carries a product with only the sku.
            failPurchase(MRGSBillingError.MRGSBillingError(3, "[MRGS] purchaseComplete failed, case product item is null"), new BillingProduct(sku));
        }
    }

    /**
     * Runs after a successful validation: lists the owned purchases, finds the one for this sku,
     * then either reports it or consumes it first.
     */
    private void onQueryPurchasesResponse(
        JsonBillingProduct item,
        ValidationResultV2 purchaseAnswer,
        GraphResponse response
    ) {
        if (response == null) {
            failPurchase(
                MRGSBillingError.facebookError(
                    1,
                    "InAppPurchaseLibrary.consumePurchase, failed: response is null"
                ), item
            );
            return;
        }

        final FacebookRequestError error = response.getError();
        if (error != null) {
            MRGSLog.d(LOG_TAG + " InAppPurchaseLibrary.consumePurchase, failed: " + error);
            failPurchase(MRGSBillingError.facebookError(error.getErrorCode(), error.getErrorMessage()), item);
            return;
        }

        final JSONArray jUnconsumedPurchases = response.getJSONArray();
        Purchase2 purchase = null;
        if (jUnconsumedPurchases == null) {
            failPurchase(
                MRGSBillingError.facebookError(
                    1,
                    "InAppPurchaseLibrary.getPurchases didn't have unconsumed purchases"
                ), item
            );
            return;
        }

        // Find our purchase among the unconsumed purchases
        for (int i = 0; i < jUnconsumedPurchases.length(); i++) {
            // Entries that can't be parsed are skipped. The first entry with a matching sku wins,
            // so with two unconsumed purchases of one sku the earlier one in the array is used.
            try {
                final JSONObject jPurchase = jUnconsumedPurchases.getJSONObject(i);
                final Purchase2 candidate = Purchase2.from(jPurchase);
                if (item.getSku().equals(candidate.getSku())) {
                    purchase = candidate;
                    break;
                }
            } catch (Throwable t) {
                MRGSLog.d(LOG_TAG + " couldn't parse unconsumed purchase: " + t);
            }
        }

        if (purchase == null) {
            failPurchase(
                MRGSBillingError.facebookError(
                    1,
                    "InAppPurchaseLibrary.getPurchases didn't contain expected purchase"
                ), item
            );
            return;
        }

        // Already consumed: store it if it is not a consumable, and report success without
        // consuming it again.
        if (purchase.isConsumed()) {
            // Store the validated non-consumable transaction
            if (!"cons".equals(item.type)) {
                final String transactionId = purchase.getPaymentId();
                final String currentUserId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
                final JSONObject transactionData = purchaseAnswer.getOriginalJson();
                transactionStorage.saveTransaction(new StoredTransaction(transactionId, currentUserId, transactionData));
            }
            postPurchaseResult(Optional.ofNullable(buildPurchaseResult(item, purchaseAnswer, purchase, pendingPurchaseResult)));
        } else {
            consumeInBackground(item, purchase, purchaseAnswer);
        }
    }

    private void consumeInBackground(
        @NonNull JsonBillingProduct item,
        @NonNull Purchase2 purchase,
        @NonNull ValidationResultV2 purchaseAnswer
    ) {
        MRGSLog.function();
        // Consumption starts off the calling thread; the answer comes back in onConsumeResponse.
        MRGSThreadUtil.invokeInBackground(() -> consumePurchaseAsync(item, purchase, purchaseAnswer));
    }

    private void consumePurchaseAsync(
        JsonBillingProduct item,
        Purchase2 purchase,
        ValidationResultV2 purchaseAnswer
    ) {
        // Uses the token last saved on the product object in onPurchaseComplete.
        InAppPurchaseLibrary.consumePurchase(
            context,
            item.purchaseToken,
            response -> onConsumeResponse(item, purchase, purchaseAnswer, response)
        );
    }

    private void onConsumeResponse(
        JsonBillingProduct item,
        Purchase2 purchase,
        ValidationResultV2 purchaseAnswer,
        GraphResponse response
    ) {
        if (response == null) {
            failPurchase(
                MRGSBillingError.facebookError(
                    1,
                    "InAppPurchaseLibrary.consumePurchase, failed: response is null"
                ), item
            );
            return;
        }
        final FacebookRequestError error = response.getError();
        if (error != null) {
            MRGSLog.d(LOG_TAG + " InAppPurchaseLibrary.consumePurchase, failed: " + error);
            failPurchase(MRGSBillingError.facebookError(error.getErrorCode(), error.getErrorMessage()), item);
        } else {
            // Same storage step as the already-consumed path, so onPurchaseComplete can skip
            // sending this non-consumable next time.
            if (!"cons".equals(item.type)) {
                final String transactionId = purchase.getPaymentId();
                final String currentUserId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
                final JSONObject transactionData = purchaseAnswer.getOriginalJson();
                transactionStorage.saveTransaction(new StoredTransaction(transactionId, currentUserId, transactionData));
            }
            postPurchaseResult(Optional.ofNullable(buildPurchaseResult(item, purchaseAnswer, purchase, pendingPurchaseResult)));
        }
    }

    @NonNull
    private BankPurchaseResult buildPurchaseResult(
        @NonNull MRGSBillingProduct item,
        @NonNull ValidationResultV2 purchaseAnswer,
        @NonNull Purchase2 purchase,
        @NonNull Optional<MRGSBillingEntities.MRGSBankPurchaseResult> purchaseResultOptional
    ) {
        String developerPayload;
        BankTransaction transaction;
        // Reuses the transaction from onPurchaseComplete only when its payment id matches: pending
        // p1 with owned purchase p1 reuses it, while pending p1 with owned p2 builds a new one
        // from the owned purchase.
        MRGSBillingEntities.MRGSBankTransaction tempTransaction = purchaseResultOptional.isPresent()
            ? purchaseResultOptional.get().getTransaction()
            : null;
        if (tempTransaction instanceof BankTransaction
                && tempTransaction.getTransactionId().equals(purchase.getPaymentId())) {
            developerPayload = purchaseResultOptional.get().getDeveloperPayload();
            transaction = (BankTransaction) tempTransaction;
        } else {
            developerPayload = purchase.getDeveloperPayload();
            transaction = new BankTransaction();
            transaction.setTransactionId(purchase.getPaymentId());
            transaction.setRawPurchaseResult(purchase.getOriginalPurchase().toString());
            transaction.setSignature(purchase.getSignedRequest());
            transaction.setOriginalPurchaseTime(purchase.getPurchaseTime());
        }
        // The server answer is merged into whichever transaction was chosen.
        BillingUtils.mergeTransactionData(transaction, purchaseAnswer);
        return new BankPurchaseResult(item.getSku(), item, transaction, developerPayload);
    }

    private void sendBillingParams(@NonNull JsonBillingProduct info, @NonNull Purchase2 purchase, String developerPayload) {
        // A sku that was sent and not yet answered is not sent again.
        if (!processingSkus.contains(info.getSku())) {
            BillingParams.Builder builder = new BillingParams.Builder(false);
            final String priceStr = purchase.getPrice();
            // An empty price string sends no price; "0.99" is sent as 0.99 with the purchase
            // currency.
            if (MRGSStringUtils.isNotEmpty(priceStr)) {
                builder.setPrice(Double.parseDouble(priceStr), purchase.getCurrency());
            }
            builder.setDescription(info.getDescription())
                .setTitle(info.getTitle())
                .setSku(info.getSku())
                .setSignature(purchase.getSignedRequest())
                .setTransactionId(purchase.getPaymentId())
                .setDeveloperPayload(developerPayload)
                .setBillingName(getBillingName());

            // Consumables use the user stored with the payload for this sku, then the current
            // user, then an empty id; other types use the current user or an empty id.
            if ("cons".equals(info.type)) {
                final String payload = payloadStorage.retrieveUserFromPayload(purchase.getSku())
                        .orElse(MRGSUsers.getInstance()
                                .getCurrentUserIdOptional().orElse("")
                );
                builder.setUserId(payload);
            } else {
                builder.setUserId(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
            }
            builder.setType(info.getType());
            MRGSLog.vp("billing params2Send = " + builder.build());
            // Marked before sending, so a second purchase of the same sku is skipped until the
            // answer arrives.
            processingSkus.add(purchase.getSku());
            MRGSTransferManager.sendBillingParams(builder);
            MRGSLog.d("Product info was send");
        }
    }

    private void failPurchase(MRGSError error, @Nullable MRGSBillingProduct item) {
        MRGSLog.function();

        // Each failure goes to the pay log and server before the delegate hears of it.
        MRGSPayLog.log("requestFail", "Answer from server " + error.getErrorText(), item);
        MRGSPayLog.instance().sendToServer(error.getErrorText());

        // A null product gives an empty sku in the result; a payload that isn't found becomes an
        // empty string.
        final String sku = item != null ? item.getSku() : "";
        final MRGSBillingEntities.MRGSBankTransaction transaction = BankTransactionFactory.fromProduct(item);
        final Optional<String> payload = payloadStorage.getPayload(item != null ? item.getSku() : null);
        final MRGSBillingEntities.MRGSBankPurchaseResult result = new BankPurchaseResult(sku, item, transaction, error, payload.orElse(""));
        postPurchaseFailed(result);
    }

    private void notifyPurchaseSuccess(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveSuccessfulPurchase(result);
        }
        // Success and failure both count down a running restore; cancellations don't.
        onPurchaseFinished();
    }

    private void notifyPurchaseFailed(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveFailedPurchase(result);
        }

        onPurchaseFinished();
    }

    private void notifyPurchaseCancelled(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveCancelledPurchase(result);
        }
    }

    /**
     * Each finished purchase removes the head of the queue, not the matching purchase, since only
     * the count matters. With 3 restored purchases, the third result empties the queue, clears the
     * flag and posts completion.
     */
    private void onPurchaseFinished() {
        if (restoreRunning) {
            pendingRestoredPurchases.poll();
            if (pendingRestoredPurchases.isEmpty()) {
                restoreRunning = false;
                postRestoreCompleted();
            }
        }
    }

    private void postPurchaseResult(@NonNull Optional<MRGSBillingEntities.MRGSBankPurchaseResult> result) {
        // An empty Optional posts nothing and doesn't count down a restore.
        if (!result.isPresent()) {
            return;
        }

        MRGSThreadUtil.runOnUiThread(() -> notifyPurchaseSuccess(result.get()));
    }

    private void postPurchaseFailed(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        MRGSThreadUtil.runOnUiThread(() -> notifyPurchaseFailed(result));
    }

    private void postPurchaseCancelled(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        MRGSThreadUtil.runOnUiThread(() -> notifyPurchaseCancelled(result));
    }

    private void verifyPurchaseInBackground(
        @NonNull JsonBillingProduct item, @NonNull ValidationResultV2 purchaseAnswer
    ) {
        MRGSLog.function();
        // The owned-purchase lookup starts in the background; the library answers in
        // onQueryPurchasesResponse.
        MRGSThreadUtil.invokeInBackground(() -> queryOwnedPurchases(item, purchaseAnswer));
    }

    private void logSignature(String dataSignature, String payload) {
        MRGSLog.vp("dataSignature = " + dataSignature);
        MRGSLog.vp("payload = " + payload);
    }

    private void queryOwnedPurchases(JsonBillingProduct item, ValidationResultV2 purchaseAnswer) {
        InAppPurchaseLibrary.getPurchases(
            context,
            response -> onQueryPurchasesResponse(item, purchaseAnswer, response)
        );
    }

    /**
     * Loads the full catalog and types each entry from the request; catalog entries that the
     * request didn't list are kept with a null type.
     */
    static final class ProductCollector implements Collector<List<JsonBillingProduct>> {

        private static final String LOG_TAG = "MRGSFacebookCloudBilling.ProductCollector";
        private final Context context;
        /**
         * Sorted by sku; a sku listed twice in the request keeps its last type.
         */
        private final Map<String, String> typeBySku = new TreeMap<>();
        private final List<JsonBillingProduct> products;
        private Collector.ResultCallback<List<JsonBillingProduct>> resultCallback;

        public ProductCollector(@NonNull Context context, @NonNull MRGSBillingEntities.MRGSBankProductsRequest productsRequest) {
            this.context = context;
            this.products = new ArrayList<>(productsRequest.getItems().size());
            for (MRGSPair<String, String> item : productsRequest.getItems()) {
                typeBySku.put(item.first, item.second);
            }
        }

        void requestCatalog() {
            InAppPurchaseLibrary.getCatalog(context, this::onCatalogResponse);
        }

        @Override
        public void collect(@NonNull ResultCallback<List<JsonBillingProduct>> results) {
            resultCallback = results;
            requestCatalog();
        }

        private void onCatalogResponse(GraphResponse response) {
            if (response.getError() != null) {
                onCatalogError(response.getError());
            } else {
                onCatalogLoaded(response.getJSONArray());
            }
        }

        private void onCatalogError(FacebookRequestError error) {
            MRGSLog.error(LOG_TAG + " error loading skuDetails. Response message: " + error);
            resultCallback.onFailed(MRGSBillingError.facebook(error.getErrorCode(), error.getErrorMessage()));
        }

        private void onCatalogLoaded(@Nullable JSONArray skuDetailsList) {
            // A null array counts as success with no products, which makes every requested sku
            // invalid.
            if (skuDetailsList != null) {
                parseProducts(skuDetailsList);
            }
            resultCallback.onSuccess(products);
        }

        private void parseProducts(@NonNull JSONArray skuDetailsList) {
            for (int i = 0; i < skuDetailsList.length(); i++) {
                try {
                    // Entries that fail to parse or cast are logged and skipped, and the rest
                    // still load.
                    final BillingProduct product = JsonBillingProduct.of(skuDetailsList.getJSONObject(i));
                    product.setType(typeBySku.get(product.getSku()));
                    products.add((JsonBillingProduct) product);
                } catch (Throwable throwable) {
                    MRGSLog.error(LOG_TAG + " error parse skuDetails: " + throwable);
                }
            }
        }
    }

    /**
     * Lists the owned purchases for a restore and types each one from the product map it was
     * given.
     */
    static final class OwnedPurchasesCollector implements Collector<List<Purchase2>> {

        private static final String LOG_TAG = "MRGSFacebookCloudBilling.OwnedPurchasesCollector";
        @NonNull
        private final Context context;
        @NonNull
        private final Map<String, JsonBillingProduct> productsById;
        private ResultCallback<List<Purchase2>> resultCallback;

        public OwnedPurchasesCollector(
            @NonNull Context context,
            @NonNull Map<String, JsonBillingProduct> productsById
        ) {
            this.context = context;
            this.productsById = productsById;
        }

        private void requestOwnedPurchases() {
            InAppPurchaseLibrary.getPurchases(
                context,
                this::onOwnedPurchasesResponse
            );
        }

        @Override
        public void collect(@NonNull ResultCallback<List<Purchase2>> resultCallback) {
            this.resultCallback = resultCallback;
            requestOwnedPurchases();
        }

        private void onOwnedPurchasesResponse(GraphResponse queryResult) {
            if (queryResult.getError() != null) {
                onOwnedPurchasesError(queryResult.getError());
            } else {
                deliverPurchases(queryResult.getJSONArray());
            }
        }

        private void onOwnedPurchasesError(FacebookRequestError error) {
            MRGSLog.error(LOG_TAG + " error loading transactions. Response message: " + error);
            resultCallback.onFailed(MRGSBillingError.facebook(error.getErrorCode(), error.getErrorMessage()));
        }

        private void deliverPurchases(@Nullable JSONArray purchases) {
            // A missing array counts as success with an empty list, which ends the restore at
            // once.
            if (purchases != null) {
                resultCallback.onSuccess(parsePurchases(purchases));
            } else {
                resultCallback.onSuccess(new ArrayList<>());
            }
        }

        @NonNull
        private List<Purchase2> parsePurchases(@NonNull JSONArray purchases) {

            final List<Purchase2> list = new ArrayList<>();
            for (int i = 0; i < purchases.length(); i++) {
                try {
                    final Purchase2 p = Purchase2.from(purchases.getJSONObject(i));
                    // A purchase whose sku is not in the map throws here and is skipped, so only
                    // loaded products are restored.
                    p.setType(productsById.get(p.getSku()).getType());
                    list.add(p);
                } catch (Throwable throwable) {
                    MRGSLog.error(LOG_TAG + " error parse skuDetails: " + throwable);
                }
            }
            return list;
        }
    }
}
