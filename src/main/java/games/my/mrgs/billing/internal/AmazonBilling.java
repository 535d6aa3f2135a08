/*
 * Connects the Amazon Appstore purchasing and licensing services to the shared billing flow of
 * AbstractBilling. The constructor registers this object as the purchasing listener, so
 * requestProducts, purchase and restorePurchases get their answers in onProductDataResponse,
 * onPurchaseResponse and onPurchaseUpdatesResponse. A purchase stores its context under the
 * returned RequestId and its payload under its SKU, and the response looks them up again. A
 * successful purchase goes to sendReceipt, which builds a server receipt check, registers the
 * pending validation and hands the request to MRGSTransferManager; fulfill later reports the order
 * to the store and to onFulfilled. sandboxMode is set by the license check the constructor starts.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.drm.LicensingService;
import com.amazon.device.drm.model.AppstoreSDKModes;
import com.amazon.device.drm.model.LicenseResponse;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.safedk.android.utils.Logger;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.BillingMetrics;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import validation.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as both the store adapter and the PurchasingListener, so every store answer arrives through
 * its callback methods.
 */
public final class AmazonBilling extends AbstractBilling<AmazonProduct, AmazonTransaction> implements PurchasingListener {

  /**
   * Page opened by openSubscriptionManager.
   */
  private static final String membershipsUrl = "https://www.amazon.com/yourmembershipsandsubscriptions";

  /**
   * Links each store RequestId to the purchase that produced it, so onPurchaseResponse can recover
   * the product and payload. Entries are removed when the answer arrives. The concurrent map
   * allows puts and removes without outside locking.
   */
  private final Map<RequestId, PurchaseContext<AmazonProduct>> pendingRequests = new ConcurrentHashMap<>();
  /**
   * Keeps developer payloads by SKU so that restored receipts, and the user for consumable
   * receipts, can be recovered after the purchase call.
   */
  private final PayloadStorage payloadStorage = new PayloadStorage();
  /**
   * Stays false until updateSandboxMode runs. Both sendReceipt and sendRestoredReceipt read it.
   */
  private boolean sandboxMode = false;

  public AmazonBilling(@NonNull Context context) {
    super("amazon");
    Preconditions.checkNotNull(context, "Context cannot be null.");

    // The listener must be registered before any PurchasingService request, or the answers will
    // not reach this object.
    PurchasingService.registerListener(context, this);
    // With this enabled, the store can answer PENDING, which onPurchaseResponse handles
    // separately.
    PurchasingService.enablePendingPurchases();

    // The license check reports whether the Appstore SDK runs in sandbox mode.
    LicensingService.verifyLicense(context, this::updateSandboxMode);
  }

  /**
   * Builds the receipt-check request. GET carries the action and SKU. POST carries the order id,
   * store user id, product details, platform, sandbox flag and the optional payload.
   * SENDING_PARAMS asks for an immediate, secure send.
   */
  private void sendReceipt(@NonNull AmazonProduct product, @NonNull AmazonTransaction transaction) {
    final MRGSMap prod = new MRGSMap();
    prod.put("localizedDescription", product.getDescription());
    prod.put("localizedTitle", product.getTitle());
    prod.put("price", product.getPrice());
    prod.put("productIdentifier", product.getSku());

    final MRGSMap request = new MRGSMap();
    final MRGSMap requestGet = new MRGSMap();
    requestGet.put("action", "BankCheckReceipt");
    requestGet.put("sq", product.getSku());
    request.put("GET", requestGet);

    final MRGSMap requestPost = new MRGSMap();
    requestPost.put("transactionIdentifier", product.getSku());
    requestPost.put("transactionId", transaction.getOrderId());
    requestPost.put("transactionUser", transaction.getUserId());
    requestPost.put("product", prod);
    requestPost.put("platform", "Android");
    requestPost.put("billing", "amazon");
    // For consumables ("cons"), the user saved with the SKU's payload is used first, then the
    // current user, then "". With no stored user and no signed-in user, userId is "".
    if (product.getType().equals("cons")) {
      requestPost.put("userId", payloadStorage.retrieveUserFromPayload(product.getSku()).orElse(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("")));
    } else {
      requestPost.put("userId", MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
    }
    requestPost.put("sandbox", sandboxMode);
    if (MRGSStringUtils.isNotEmpty(transaction.getDeveloperPayload())) {
      requestPost.put("developerPayload", transaction.getDeveloperPayload());
    }
    request.put("POST", requestPost);

    final MRGSMap sendingParams = new MRGSMap();
    sendingParams.put("SEND_NOW", true);
    sendingParams.put("SECURE", true);
    request.put("SENDING_PARAMS", sendingParams);

    // In sandbox mode the request is built but never sent, and no validation is awaited.
    if(sandboxMode) return;

    // The pending validation is registered before the transfer starts, so it already exists when
    // the request goes out.
    awaitValidation(product, transaction);
    MRGSTransferManager.s(request);
  }

  @Override
  protected boolean sendRestoredReceipt(@NonNull AmazonTransaction transaction) {
    final AmazonProduct product = findProduct(transaction.getSku());
    if (product != null) sendReceipt(product, transaction);
    return product != null && !sandboxMode;
  }

  @NonNull
  @Override
  public HttpRequest buildRequest(@NonNull AmazonProduct product, @NonNull AmazonTransaction transaction) throws Exception {
    return null;
  }

  @Override
  public boolean isBillingAvailable(Context context) {
    boolean available;
    try {
      // ClassNotFoundException here means the Amazon IAP library is not present.
      Class.forName("com.amazon.device.iap.PurchasingService");
      available = true;
    } catch (ClassNotFoundException ignored) {
      available = false;
    }
    return available;
  }

  @Override
  public void onProductDataResponse(ProductDataResponse response) {
    if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
      // The error code is the ordinal of the status enum, so it follows the declaration order of
      // that enum's constants.
      final MRGSError error = MRGSBillingError.amazon((int) response.getRequestStatus().ordinal(), "Couldn't query products, cause: " + response);
      reportError(error);
      return;
    }

    final Map<String, com.amazon.device.iap.model.Product> productData = response.getProductData();
    final List<AmazonProduct> products = new ArrayList<>(productData.size());
    // Wraps every returned store product. The order follows the map's values.
    for (com.amazon.device.iap.model.Product product : productData.values()) {
      products.add(new AmazonProduct(product));
    }

    final List<String> invalidSKUs = new LinkedList<>();
    // The store may give no unavailable list. Copying into a new list means onProductsLoaded
    // always gets a non-null list.
    if (response.getUnavailableSkus() != null) {
      invalidSKUs.addAll(response.getUnavailableSkus());
    }

    onProductsLoaded(products, invalidSKUs);
  }

  @Override
  public void onPurchaseResponse(PurchaseResponse response) {
    // Removing the entry matches each answer at most once. An answer whose RequestId is unknown is
    // logged and dropped, with no callback.
    final PurchaseContext<AmazonProduct> context = pendingRequests.remove(response.getRequestId());
    if (context == null) {
      MRGSLog.d("MRGSBilling Couldn't complete purchase, cause original request was lost.");
      return;
    }

    final AmazonProduct product = context.getProduct();
    final Receipt receipt = response.getReceipt();
    final UserData userData = response.getUserData();
    final String developerPayload = context.getDeveloperPayload();

    // A pending purchase is reported as pending. No receipt is sent for it here.
    if (response.getRequestStatus() == PurchaseResponse.RequestStatus.PENDING) {
      final AmazonTransaction result = new AmazonTransaction(receipt, userData, developerPayload);
      BillingMetrics.logPendingEvent();
      onPurchasePending(product, result);
      return;
    }

    // Any other non-success status is mapped through AmazonErrors and reported with no transaction
    // and no validation result.
    if (response.getRequestStatus() != PurchaseResponse.RequestStatus.SUCCESSFUL) {
      final MRGSError error = MRGSBillingError.amazon(AmazonErrors.getErrorCode(response), AmazonErrors.getErrorMessage(response));
      BillingMetrics.logFailedEvent();
      reportFailure(error, product, null, null);
      return;
    }

    // Success records the metric, then sends the receipt for server validation.
    BillingMetrics.logPurchasedEvent();
    final AmazonTransaction transaction = new AmazonTransaction(receipt, userData, developerPayload);
    sendReceipt(product, transaction);
  }

  @Override
  public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    // Every path calls onPurchasesRestored exactly once. A null response, a failed status or no
    // receipts all give an empty list.
    final List<AmazonTransaction> transactions = new ArrayList<>();
    if (response == null || response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
      MRGSLog.d("MRGSBilling restore transaction failed, cause: " + response);
      onPurchasesRestored(transactions);
      return;
    }

    final List<Receipt> receipts = response.getReceipts();
    if (receipts == null || receipts.isEmpty()) {
      onPurchasesRestored(transactions);
      return;
    }

    for (Receipt receipt : response.getReceipts()) {
      final String sku = receipt.getSku();
      // The user data comes from the response, so it is the same for every receipt. The payload is
      // looked up by SKU and is "" when none was stored.
      final UserData userData = response.getUserData();
      final String developerPayload = payloadStorage.getPayload(sku).orElse("");
      final AmazonTransaction transaction = new AmazonTransaction(receipt, userData, developerPayload);
      transactions.add(transaction);
    }

    onPurchasesRestored(transactions);
  }

  @Override
  public void onUserDataResponse(UserDataResponse userDataResponse) {
  }

  @Override
  public void openSubscriptionManager(@NonNull Activity activity) {
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(membershipsUrl));
    // Opens the memberships page with an ACTION_VIEW intent.
    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
  }

  @Override
  public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBilling.MRGSBillingAvailableCallback callback) {
    // Answers synchronously with the class-loading check. A null callback means nothing is
    // reported.
    if(callback != null) callback.onAvailable(isBillingAvailable(context));
  }

  /**
   * The response argument is not read; the mode is queried from LicensingService instead.
   * sandboxMode becomes true only when the reported mode equals the name of SANDBOX.
   */
  private void updateSandboxMode(LicenseResponse result) {
    final String sdkMode = LicensingService.getAppstoreSDKMode();
    sandboxMode = AppstoreSDKModes.SANDBOX.name().equals(sdkMode);
  }

  @Override
  public void requestProducts(@NonNull Set<? extends MRGSPair<String, String>> skuTypes) {
    // Only the SKU half of each pair is sent. Duplicate SKUs collapse in the set.
    final Set<String> skus = new HashSet<>();
    for (MRGSPair<String, String> skuType : skuTypes) {
      skus.add(skuType.first);
    }
    PurchasingService.getProductData(skus);
  }

  @Override
  public void purchase(@NonNull Activity activity, @NonNull PurchaseContext<AmazonProduct> purchaseContext) {
    final String sku = purchaseContext.getProduct().getSku();
    String developerPayload = purchaseContext.getDeveloperPayload();
    // The payload is stored before the purchase call, so it is available to a later restore or
    // receipt send for this SKU.
    payloadStorage.putPayload(sku, developerPayload);
    BillingMetrics.logPurchasingEvent();
    final RequestId requestId = PurchasingService.purchase(sku);
    // The context is keyed by the id PurchasingService returns, and onPurchaseResponse finds it by
    // that id.
    pendingRequests.put(requestId, purchaseContext);
  }

  @Override
  public void restorePurchases() {
    PurchasingService.getPurchaseUpdates(true);
  }

  @Override
  public void fulfill(@NonNull AmazonProduct product, @NonNull AmazonTransaction transaction, @NonNull ValidationResultV2 result) {
    // Any exception from the store notification or from onFulfilled is reported as a failure with
    // code 0, together with the consume-failure metric.
    try {
      PurchasingService.notifyFulfillment(transaction.getOrderId(), FulfillmentResult.FULFILLED);
      onFulfilled(product, transaction, result);
    } catch (Exception e) {
      MRGSError error = MRGSBillingError.MRGSBillingError(0, e.getMessage());
      BillingMetrics.logConsumingFailedEvent();
      reportFailure(error, product, transaction, result);
    }
  }

  /**
   * Writes a trace line through Logger, then starts the activity. A null intent is skipped
   * silently.
   */
  public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) return;
    activity.startActivity(intent);
  }
}
