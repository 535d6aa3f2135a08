/*
 * Connects the shared billing flow of AbstractBilling to the Samsung IAP SDK. Each SDK call
 * (payment, owned list, consume, product details) gets its own callback object, which routes the
 * asynchronous answer back into a package-private handler here. That handler maps ErrorVo codes to
 * MRGSError values, logs BillingMetrics events and calls the base-class hooks. A successful or
 * cancelled payment goes through sendReceipt, which registers the purchase with awaitValidation
 * and queues a BankCheckReceipt request on MRGSTransferManager; sandbox transactions are consumed
 * in consumeIfNeeded before completePurchase.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.sdk.iap.lib.helper.HelperUtil;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.billing.BillingMetrics;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.MRGSSamsungBillingParams;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import preconditions.Preconditions;

public final class SamsungBilling extends AbstractBilling<ProductInfo, ProductTransaction> {

    /**
     * Instance returned by IapHelper.getInstance(context); its operation mode is set once in the
     * constructor, and every store request in this class goes through it.
     */
    @NonNull
    private final IapHelper helper;

    /**
     * Context, params and operation mode are all checked before use, so a missing mode fails here
     * with its own message rather than inside SamsungOperationModeMapper.
     */
    public SamsungBilling(@NonNull Context context, @NonNull MRGSSamsungBillingParams samsungBillingParams) {
        super("samsung");
        Preconditions.checkNotNull(context, "Context cannot be null.");
        Preconditions.checkNotNull(samsungBillingParams, "SamsungBillingParams cannot be null.");
        Preconditions.checkNotNull(samsungBillingParams.getOperationMode(), "SamsungBillingParams#OperationMode cannot be null.");

        helper = IapHelper.getInstance(context);
        helper.setOperationMode(
                SamsungOperationModeMapper.toSamsungMode(samsungBillingParams.getOperationMode())
        );
    }

    @NonNull
    @Override
    public HttpRequest buildRequest(
            @NonNull final ProductInfo product,
            @NonNull final ProductTransaction transaction
    ) throws Exception {
        return null;
    }

    /**
     * Only a result of 0 from HelperUtil.checkAppsPackage counts as available; any other code
     * gives false.
     */
    @Override
    public boolean isBillingAvailable(Context context) {
        return HelperUtil.checkAppsPackage(context) == 0;
    }

    /**
     * Answers synchronously on the calling thread; a null callback makes the call do nothing.
     */
    @Override
    public void isBillingAvailable(
            @NonNull Context context,
            @Nullable MRGSBilling.MRGSBillingAvailableCallback callback
    ) {
        if (callback != null) {
            callback.onAvailable(isBillingAvailable(context));
        }
    }

    /**
     * SKU and payload are read on the caller's thread, then launchPayment runs on the UI thread
     * through MRGSThreadUtil.
     */
    @Override
    public void startPurchase(
            @NonNull Activity activity,
            @NonNull PurchaseContext<ProductInfo> purchaseContext
    ) {
        String productId = purchaseContext.getProduct().getSku();
        String developerPayload = purchaseContext.getDeveloperPayload();
        MRGSThreadUtil.runOnUiThread(() -> {
            launchPayment(productId, developerPayload, purchaseContext);
        });
    }

    /**
     * A new PaymentCallback per payment keeps this PurchaseContext tied to this one store answer.
     */
    private void launchPayment(String productId, String developerPayload, PurchaseContext purchaseContext) {
        BillingMetrics.logPurchasingEvent();
        helper.startPayment(productId, developerPayload, new PaymentCallback(this, purchaseContext));
    }

    /**
     * The raw PurchaseContext's product is cast back to ProductInfo, which holds for contexts
     * created in startPurchase, since it only accepts PurchaseContext<ProductInfo>.
     */
    void forwardPaymentResult(PurchaseContext purchaseContext, ErrorVo error, PurchaseVo purchaseVo) {
        ProductInfo productInfo = (ProductInfo) purchaseContext.getProduct();
        handlePaymentResult(productInfo, purchaseVo, error);
    }

    /**
     * Picks one outcome per answer. Error code 1 logs a cancel and goes to sendReceipt. Any other
     * non-zero code becomes a samsung MRGSError built from the store's strings. Code 0 with no
     * purchase is a generic error. A null error or code 0 with a purchase is logged as purchased
     * and sent for validation.
     */
    private void handlePaymentResult(@NonNull ProductInfo product, PurchaseVo purchaseVo, ErrorVo error) {
        if (error == null && purchaseVo == null) {
            onError(MRGSBillingError.MRGSBillingError(
                    0,
                    "Unknown error onPayment from Samsung Store"
            ), product, null, null);
            return;
        }

        // Wrapped before branching so the failure path can still hand the transaction to onError
        // when the SDK sent one.
        SamsungBillingTransaction purchase = purchaseVo != null
                ? new SamsungBillingTransaction(purchaseVo) : null;
        // error code 1: payment canceled by the user
        if (error != null && error.getErrorCode() == 1) {
            BillingMetrics.logCanceledEvent();
            sendReceipt(product, purchase);
        } else if (error != null && error.getErrorCode() != 0) {
            MRGSError mrgsError = MRGSBillingError.samsung(
                    error.getErrorCode(),
                    "error: " + error.getErrorString() + "errorExtra: " + error.getExtraString()
            );
            BillingMetrics.logFailedEvent();
            onError(mrgsError, product, purchase, null);
        } else if (purchase == null) {
            MRGSError mrgsError = MRGSBillingError.MRGSBillingError(
                    0,
                    "onPayment don't have error, but also don't have purchaseVo."
            );
            onError(mrgsError, product, null, null);
        } else {
            BillingMetrics.logPurchasedEvent();
            sendReceipt(product, purchase);
        }
    }

    /**
     * Requests owned items with the "all" filter; the answer arrives in onGetOwnedProducts.
     */
    @Override
    public void restorePurchases() {
        helper.getOwnedList("all", new GetOwnedListCallback(this));
    }

    /**
     * Every path ends in onOwnedProductsLoaded, so a restore always reports back. A null error, a
     * non-zero code or an empty list each report an empty list. Only code 0 with items yields
     * entries, one OwnedProductInfo per item in SDK order.
     */
    void onGetOwnedProducts(ErrorVo error, ArrayList<OwnedProductVo> ownedProducts) {
        List<OwnedProductInfo> owned = new ArrayList<>();
        if (error == null) {
            MRGSLog.d("MRGSBilling Unknown error while restore transactions from Samsung Store.");
            onOwnedProductsLoaded(owned);
            return;
        }
        if (error.getErrorCode() != 0) {
            String message = error.getErrorString();
            int code = error.getErrorCode();
            MRGSLog.d(String.format(Locale.US, "MRGSBilling Error %s onGetOwnedProducts. %d", message, code));
            onOwnedProductsLoaded(owned);
            return;
        }

        if (ownedProducts == null || ownedProducts.isEmpty()) {
            MRGSLog.d("MRGSBilling There are no owned purchases in Samsung Store.");
            onOwnedProductsLoaded(owned);
            return;
        }

        for (OwnedProductVo ownedProduct : ownedProducts) {
            owned.add(new OwnedProductInfo(ownedProduct));
        }

        onOwnedProductsLoaded(owned);
    }

    /**
     * The receipt is sent only when findProduct returns a product for the transaction's id, and
     * the return value tells the caller whether it went out.
     */
    @Override
    protected boolean sendRestoredReceipt(@NonNull ProductTransaction transaction) {
        final ProductInfo product = findProduct(transaction.getProductId());
        if (product != null) sendReceipt(product, transaction);
        return product != null;
    }

    /**
     * Only sandbox transactions go through the SDK consume call; others go straight to
     * completePurchase. ConsumeCallback carries product, transaction and result so onConsumeResult
     * finishes the same purchase.
     */
    @Override
    public void consumeIfNeeded(
            @NonNull ProductInfo product,
            @NonNull ProductTransaction transaction,
            @NonNull ValidationResultV2 result
    ) {
        if (!transaction.isSandbox()) {
            completePurchase(product, transaction, result);
        } else {
            helper.consumePurchasedItems(transaction.getSku(), new ConsumeCallback(this, product, transaction, result));
        }
    }

    /**
     * A null error counts as a failed consume, as does a non-zero code; both report onError with
     * the validation result instead of completing. Only code 0 logs the consumed items and
     * completes.
     */
    void onConsumeResult(
            ProductInfo product,
            ProductTransaction transaction,
            ValidationResultV2 result,
            ErrorVo error,
            ArrayList consumedItems
    ) {
        if (error == null) {
            final MRGSError mrgsError = MRGSBillingError.MRGSBillingError(0, "Couldn't consume purchase");
            BillingMetrics.logConsumingFailedEvent();
            onError(mrgsError, product, transaction, result);
            return;
        }

        if (error.getErrorCode() != 0) {
            // Handle the error here for consume.
            MRGSError mrgsError = MRGSBillingError.samsung(
                    error.getErrorCode(),
                    "error: " + error.getErrorString() + " extraError: " + error.getExtraString()
            );
            BillingMetrics.logConsumingFailedEvent();
            onError(mrgsError, product, transaction, result);
            return;
        }

        for (Iterator<ConsumeVo> it = consumedItems.iterator(); it.hasNext(); ) {
            ConsumeVo consumeVo = it.next();
            String message = "MRGSBilling Consumed item " + consumeVo.dump();
            MRGSLog.d(message);
        }

        completePurchase(product, transaction, result);
    }

    /**
     * Only the first element of each pair is sent, and the HashSet drops duplicates. For example,
     * pairs ("a",x), ("b",y), ("a",z) give "a,b" in unspecified order.
     */
    @Override
    public void loadProductDetails(
            @NonNull Set<? extends MRGSPair<String, String>> productSkus
    ) {
        Set<String> ids = new HashSet<>(productSkus.size());
        for (MRGSPair<String, String> skuData : productSkus) {
            ids.add(skuData.first);
        }
        String productIds = String.join(",", ids);
        helper.getProductsDetails(productIds, new ProductsDetailsCallback(this));
    }

    void onGetProducts(ErrorVo error, ArrayList<ProductVo> productVos) {
        // if error == null then error
        if (error == null) {
            onError(
                    MRGSBillingError.MRGSBillingError(
                            0,
                            "Unknown error loading products info from Samsung Store"
                    )
            );
            return;
        }

        if (error.getErrorCode() != 0) {
            int errorCode = error.getErrorCode();
            String errorString = error.getErrorString();
            // An empty error string is replaced by error.dump(), so the reported error carries the
            // SDK's full description.
            if (MRGSStringUtils.isEmpty(errorString)) {
                errorString = error.dump();
            }
            // Handle the error here for product details.
            onError(
                    MRGSBillingError.samsung(
                            errorCode,
                            errorString
                    )
            );
            return;
        }

        // This path reports no failed products: onProductsLoaded always receives an empty failed
        // list here.
        ArrayList<ProductInfo> products = new ArrayList<>(productVos.size());
        for (ProductVo productVo : productVos) {
            products.add(new ProductInfo(productVo));
        }
        List failedProducts = Collections.EMPTY_LIST;
        onProductsLoaded(products, failedProducts);
    }

    /**
     * Builds the BankCheckReceipt request: a GET part with action and SKU, a POST part with
     * purchase, product and optional payloads, and sending params asking for immediate, secure
     * delivery plus the raw store item.
     */
    private void sendReceipt(
            @NonNull ProductInfo product,
            @NonNull ProductTransaction purchase
    ) {
        // A payment the user cancelled comes with no purchase: it is reported as cancelled, and no receipt goes out.
        if (purchase == null) {
            onPurchaseCanceled(product, null);
            return;
        }
        MRGSMap item = new MRGSMap();
        item.put("localizedDescription", product.getDescription());
        item.put("localizedTitle", product.getTitle());
        item.put("productIdentifier", product.getSku());
        try {
            // Prefers the exact micros price with its currency. For example, "1990000" with "USD"
            // gives price 1.99 and localeIdentifier "USD". Zero, a negative value, an empty
            // currency or an unparsable or null string fall back to getPrice().
            long priceMicros = Long.parseLong(product.getPriceMicros());
            String currencyCode = product.getCurrency();
            if (priceMicros > 0 && !MRGSStringUtils.isEmpty(currencyCode)) {
                double priceWhole = (double) priceMicros * 1.0e-6;
                item.put("price", priceWhole);
                item.put("localeIdentifier", currencyCode);
            } else {
                item.put("price", product.getPrice());
            }
        } catch (Throwable e) {
            item.put("price", product.getPrice());
        }

        MRGSMap samsungItem = new MRGSMap();
        samsungItem.put("productId", product.getSku());
        samsungItem.put("transaction_id", purchase.getOrderId());
        samsungItem.put("price_amount_micros", product.getPriceMicros());
        samsungItem.put("price_currency_code", product.getCurrency());
        samsungItem.put("type", product.getType());

        MRGSMap data = new MRGSMap();

        MRGSMap get = new MRGSMap();
        get.put("action", "BankCheckReceipt");
        get.put("sq", product.getSku());

        data.put("GET", get);

        MRGSMap post = new MRGSMap();
        post.put("transactionReceipt", purchase.getSku());
        post.put("transactionIdentifier", product.getSku());
        post.put("transactionId", purchase.getOrderId());
        post.put("product", item);
        post.put("platform", "Android");
        post.put("billing", "samsung");
        // developerPayload - Optional
        if (MRGSStringUtils.isNotEmpty(purchase.getDeveloperPayload())) {
            post.put("developerPayload", purchase.getDeveloperPayload());
        }

        if (MRGSStringUtils.isNotEmpty(purchase.getDeveloperPayload2())) {
            post.put("verifyUrl", purchase.getDeveloperPayload2());
        }

        data.put("POST", post);

        MRGSMap sendingParams = new MRGSMap();
        sendingParams.put("SEND_NOW", Boolean.TRUE);
        sendingParams.put("SECURE", true);
        sendingParams.put("SAMSUNG_ITEM", samsungItem);

        data.put("SENDING_PARAMS", sendingParams);

        awaitValidation(product, purchase);
        MRGSTransferManager.s(data);
    }
}
