/*
 * Shared engine of the store back ends. The facade calls (requestProductsInfo, buyItem,
 * restoreTransaction) check their input and forward to hook chains that a store overrides. The
 * store reports back through the protected on methods, which store products, post delegate
 * callbacks to the UI thread and track restores. Receipts sent for checking wait in
 * awaitingValidation until the server's answer on the billing action, matched by transaction id,
 * leads to fulfill or reportFailure. A restore is reported complete once every restored receipt
 * that went out has been reported as fulfilled or failed.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.BankProductsResponse;
import games.my.mrgs.billing.BankPurchaseResult;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingDelegate;
import games.my.mrgs.billing.MRGSBillingEntities;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSThreadUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The part every store back end shares: it keeps the loaded products, turns the facade's calls into
 * the back end's hooks, and hands what the hooks report to the game's delegate on the UI thread.
 */
public abstract class AbstractBilling<P extends MRGSBillingProduct, T extends MRGSBillingEntities.MRGSBankTransaction> extends MRGSBilling
        implements MRGSTransferManager.UploadListener {
    /**
     * Receipts awaiting the server's answer, keyed by transaction id; awaitValidation fills it and
     * uploadFinished takes entries out.
     */
    private final Map<String, MRGSPair<P, T>> awaitingValidation = new ConcurrentHashMap<>();
    /**
     * Set once awaitValidation has registered this object for the billing action, so registration
     * happens only once.
     */
    private boolean listening;
    private final String billingName;
    private final Map<String, P> loadedProducts = new ConcurrentHashMap<>();
    /**
     * Volatile so reports built on other threads see the latest delegate; each report reads it
     * once, so its null check and its use agree.
     */
    private volatile MRGSBillingDelegate delegate;
    /**
     * When true, every products load is followed by a restore.
     */
    private boolean autoRestore;
    /** Restored purchases whose receipts are out, by transaction id; the restore completes once none is left. */
    private final Set<String> restoring = new HashSet<>();
    /**
     * True while onPurchasesRestored is handing out receipts, so a report made during that loop
     * cannot announce completion before every transaction has been handed out.
     */
    private boolean sendingRestored;

    protected AbstractBilling(@NonNull String billingName) {
        this.billingName = billingName;
    }

    // Hooks each store implements. A store names a hook in one of the ways below; each name hands on to the next.
    public void requestProducts(@NonNull Set<? extends MRGSPair<String, String>> skuTypes) {
        // Overriding an earlier name in a chain means the later names are never called for that
        // store.
        loadProductDetails(skuTypes);
    }

    public void loadProductDetails(@NonNull Set<? extends MRGSPair<String, String>> skuTypes) {
        loadProducts(skuTypes);
    }

    public void loadProducts(@NonNull Set<? extends MRGSPair<String, String>> skuTypes) {
        // Reached only when a store overrides none of the three names; the request then gets no
        // answer beyond this log.
        MRGSLog.d("MRGSBilling " + billingName + " has no products");
    }

    public void purchase(@NonNull Activity activity, @NonNull PurchaseContext<P> purchaseContext) {
        startPurchase(activity, purchaseContext);
    }

    public void startPurchase(@NonNull Activity activity, @NonNull PurchaseContext<P> purchaseContext) {
        purchaseProduct(activity, purchaseContext);
    }

    public void purchaseProduct(@NonNull Activity activity, @NonNull PurchaseContext<P> purchaseContext) {
        // Without an override, a purchase is only logged, and the delegate hears neither success
        // nor failure.
        MRGSLog.d("MRGSBilling " + billingName + " has no purchases");
    }

    /**
     * The one hook every store must supply; restoreTransaction and auto-restore both call it.
     */
    public abstract void restorePurchases();

    /**
     * Fulfilment runs fulfill, consumeIfNeeded, completePurchase and then onFulfilled. A store
     * that overrides a step without calling on must report the outcome itself, because onFulfilled
     * is what tells the delegate.
     */
    public void fulfill(@NonNull P product, @NonNull T transaction, @NonNull ValidationResultV2 result) {
        consumeIfNeeded(product, transaction, result);
    }

    public void consumeIfNeeded(@NonNull P product, @NonNull T transaction, @NonNull ValidationResultV2 result) {
        completePurchase(product, transaction, result);
    }

    public void completePurchase(@NonNull P product, @NonNull T transaction, @NonNull ValidationResultV2 result) {
        onFulfilled(product, transaction, result);
    }

    @NonNull
    public HttpRequest buildRequest(@NonNull P product, @NonNull T transaction) throws Exception {
        return buildValidationRequest(product, transaction);
    }

    /** Null when the store sends its receipts another way. */
    public HttpRequest buildValidationRequest(@NonNull P product, @NonNull T transaction) throws Exception {
        return null;
    }

    /** Sends a restored purchase's receipt as a new purchase's goes out; false when none goes out (its product isn't loaded). */
    protected boolean sendRestoredReceipt(@NonNull T transaction) {
        // The default sends nothing, so each restored transaction leaves restoring at once and the
        // restore completes right after onPurchasesRestored.
        return false;
    }

    @Override
    public String getBillingName() {
        return billingName;
    }

    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void autoRestoreTransactions(boolean isAutoRestore) {
        autoRestore = isAutoRestore;
    }

    @Override
    public void redeemPromoCode(String redeemCode) {
        MRGSLog.d("MRGSBilling " + billingName + " has no promo codes");
    }

    @Override
    public void openSubscriptionManager(@NonNull Activity activity) {
        MRGSLog.d("MRGSBilling " + billingName + " has no subscription manager");
    }

    @Override
    public List<MRGSBillingProduct> getLoadedProducts() {
        // A fresh list on each call, so the caller can change it without touching the loaded
        // products.
        return new ArrayList<>(loadedProducts.values());
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProductInfo(String sku) {
        // Null for a sku that is not loaded; a null sku makes ConcurrentHashMap.get throw, unlike
        // findProduct.
        return loadedProducts.get(sku);
    }

    /** The loaded product with this sku, or null (also for a null sku). */
    @Nullable
    protected P findProduct(@Nullable String sku) {
        return sku == null ? null : loadedProducts.get(sku);
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest productsRequest) {
        // Null and empty requests are rejected as error 3 on the products error callback, and no
        // hook runs.
        if (productsRequest == null || productsRequest.isEmpty()) {
            reportError(MRGSBillingError.MRGSBillingError(3, "productsRequest with empty products"));
            return;
        }
        // LinkedHashSet keeps the request's order while dropping duplicate pairs.
        requestProducts(new LinkedHashSet<>(productsRequest.getItems()));
    }

    @Override
    public void buyItem(String sku) {
        buyItem(sku, null);
    }

    @Override
    public void buyItem(String sku, String developerPayload) {
        buyItem(new MRGSBillingEntities.MRGSBankPurchaseRequest(sku, developerPayload));
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        // Only loaded products can be bought; an unknown sku fails at once with unknownProduct.
        final P product = loadedProducts.get(request.getProductId());
        // An absent payload becomes the empty string in every result built here.
        final String payload = request.getDeveloperPayload().orElse("");
        if (product == null) {
            notifyFailed(new BankPurchaseResult(request.getProductId(), null, MRGSBillingError.unknownProduct(request.getProductId()), payload));
            return;
        }
        final Activity activity = MRGService.getInstance().getCurrentActivity();
        // A purchase needs the foreground activity; with none, it fails as error 2 before any hook
        // runs.
        if (activity == null) {
            notifyFailed(new BankPurchaseResult(product.getSku(), product, MRGSBillingError.MRGSBillingError(2, "No activity to start the purchase from"), payload));
            return;
        }
        // When no user is signed in, the user id is empty and the purchase still goes ahead.
        final String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
        purchase(activity, new PurchaseContext<>(userId, product, request));
    }

    @Override
    public void restoreTransaction() {
        restorePurchases();
    }

    // What the hooks report.
    protected void reportError(@NonNull MRGSError error) {
        final MRGSBillingDelegate d = delegate;
        MRGSLog.d("MRGSBilling " + billingName + " products error: " + error.getErrorText());
        if (d != null) MRGSThreadUtil.runOnUiThread(() -> d.onReceiveProductsError(BankProductsResponse.newInstance(error)));
    }

    protected void onProductsLoaded(@NonNull List<P> products, @NonNull List<String> invalidSkus) {
        for (P product : products) {
            // Products are stored before the delegate hears of them, so getProductInfo works
            // inside the callback; a sku loaded twice keeps the newer product.
            loadedProducts.put(product.getSku(), product);
        }
        final MRGSBillingDelegate d = delegate;
        MRGSThreadUtil.runOnUiThread(() -> {
            if (d != null) d.onReceiveProductsResponse(BankProductsResponse.newInstance(products, invalidSkus));
            // Auto-restore follows the products, since a restored purchase needs its product loaded.
            if (autoRestore) restoreTransaction();
        });
    }

    protected void reportFailure(@NonNull MRGSError error, @NonNull MRGSBillingProduct product, @Nullable T transaction, @Nullable ValidationResultV2 result) {
        // Failures also count toward a running restore, so a restored receipt that fails still
        // lets completion fire.
        notifyFailed(new BankPurchaseResult(product.getSku(), product, transaction, error, ""));
        onRestoredReported(transaction);
    }

    /**
     * This and the two methods below are alias names for reportError and reportFailure, so a store
     * using any of them reaches the same report.
     */
    protected void onError(@NonNull MRGSError error) {
        reportError(error);
    }

    protected void onError(@NonNull MRGSError error, @NonNull MRGSBillingProduct product, @Nullable T transaction, @Nullable ValidationResultV2 result) {
        reportFailure(error, product, transaction, result);
    }

    protected void onPurchaseFailed(@NonNull MRGSError error, @NonNull MRGSBillingProduct product, @Nullable T transaction, @Nullable ValidationResultV2 result) {
        reportFailure(error, product, transaction, result);
    }

    protected void onPurchaseCanceled(@NonNull MRGSBillingProduct product, @Nullable T transaction) {
        final MRGSBillingDelegate d = delegate;
        // A cancel is reported only to the delegate and leaves restoring untouched.
        final BankPurchaseResult purchase = new BankPurchaseResult(product.getSku(), product, transaction, "");
        if (d != null) MRGSThreadUtil.runOnUiThread(() -> d.onReceiveCancelledPurchase(purchase));
    }

    protected void onPurchasePending(@NonNull MRGSBillingProduct product, @NonNull T transaction) {
        // A pending purchase is only logged; the game hears nothing until a later report.
        MRGSLog.d("MRGSBilling " + billingName + " purchase of " + product.getSku() + " is pending");
    }

    protected void onFulfilled(@NonNull P product, @NonNull T transaction, @NonNull ValidationResultV2 result) {
        final MRGSBillingDelegate d = delegate;
        final BankPurchaseResult purchase = new BankPurchaseResult(product.getSku(), product, transaction, "");
        if (d != null) MRGSThreadUtil.runOnUiThread(() -> d.onReceiveSuccessfulPurchase(purchase));
        // Counts the success toward a running restore.
        onRestoredReported(transaction);
    }

    protected void onPurchaseCompleted(@NonNull P product, @NonNull T transaction, @NonNull ValidationResultV2 result) {
        onFulfilled(product, transaction, result);
    }

    protected void onOwnedProductsLoaded(@NonNull List<? extends T> transactions) {
        onPurchasesRestored(transactions);
    }

    /** Each restored purchase whose product is loaded is validated and reported as a new one is; completion follows the last. */
    protected void onPurchasesRestored(@NonNull List<? extends T> transactions) {
        MRGSLog.d("MRGSBilling " + billingName + " restored " + transactions.size() + " transactions");
        // Example: ids a and b arrive, and only a's product is loaded. a is added and sent; b is
        // added, not sent, and removed, which leaves {a}. There is no completion yet; the later
        // report for a empties the set and fires it. A repeated id is neither re-added nor resent,
        // and an empty list completes at once.
        synchronized (restoring) {
            // The lock is reentrant, so a report made from inside sendRestoredReceipt on this
            // thread enters onRestoredReported; the flag keeps that report from completing the
            // restore early.
            sendingRestored = true;
            for (T transaction : transactions) {
                final String id = transaction.getTransactionId();
                if (restoring.add(id) && !sendRestoredReceipt(transaction)) restoring.remove(id);
            }
            sendingRestored = false;
            if (restoring.isEmpty()) notifyRestoreCompleted();
        }
    }

    private void onRestoredReported(@Nullable T transaction) {
        synchronized (restoring) {
            // Completion needs three things: the id was pending, the set is now empty, and no send
            // loop is running. Reports for purchases outside a restore change nothing.
            if (transaction != null && restoring.remove(transaction.getTransactionId()) && restoring.isEmpty() && !sendingRestored) {
                notifyRestoreCompleted();
            }
        }
    }

    private void notifyRestoreCompleted() {
        final MRGSBillingDelegate d = delegate;
        // The method reference is bound to the delegate read just above, not to the field.
        if (d != null) MRGSThreadUtil.runOnUiThread(d::onTransactionsRestoreCompleted);
    }

    /** Keeps a sent receipt until the server's answer to its BankCheckReceipt request lets it be fulfilled. */
    protected synchronized void awaitValidation(@NonNull P product, @NonNull T transaction) {
        // Registration is lazy, made on the first receipt sent, and the method is synchronized so
        // two threads cannot both register.
        if (!listening) {
            ((MRGServiceImpl) MRGService.getInstance()).registerUploadListener(MRGSTransferManager.BILLING_ACTION, this);
            listening = true;
        }
        // A later receipt with the same transaction id replaces the earlier pair.
        awaitingValidation.put(transaction.getTransactionId(), new MRGSPair<>(product, transaction));
    }

    @Override
    public void uploadFinished(String data, MRGSMap params) {
        final JSONObject response;
        try {
            response = new JSONObject(data).getJSONObject("response");
        } catch (Exception e) {
            // An unreadable answer is logged and dropped, and the receipt it answered stays
            // waiting.
            MRGSLog.error("MRGSBilling unreadable receipt answer", e);
            return;
        }
        // A missing transactionId reads as the empty string; an answer whose id is not waiting
        // here is ignored.
        final MRGSPair<P, T> sent = awaitingValidation.remove(response.optString("transactionId"));
        if (sent == null) return;
        if (response.has("error")) {
            // A server error becomes error 4 carrying the server's text.
            reportFailure(MRGSBillingError.MRGSBillingError(4, response.optString("error")), sent.first, sent.second, null);
        } else {
            fulfill(sent.first, sent.second, new ValidationResultV2(response));
        }
    }

    @Override
    public void uploadFailed(MRGSMap request, String error, MRGSMap params) {
        // Only logged: the receipt stays in awaitingValidation, and no failure reaches the game.
        MRGSLog.d("MRGSBilling " + billingName + " receipt check failed: " + error);
    }

    private void notifyFailed(BankPurchaseResult result) {
        final MRGSBillingDelegate d = delegate;
        if (d != null) MRGSThreadUtil.runOnUiThread(() -> d.onReceiveFailedPurchase(result));
    }
}
