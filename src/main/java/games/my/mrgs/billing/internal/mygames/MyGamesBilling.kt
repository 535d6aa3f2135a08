/*
 * Connects the shared billing flow to the web store. Products are queried through the client, and
 * SKUs the answer lacks are reported as missing. A purchase packs product, user and device data
 * into a bundle and opens the payment page in a browser. The page's answer returns through
 * onPurchasesUpdated, where a paid purchase is checked with the server before fulfill reports it.
 * Region availability is fetched on a background coroutine scope and cached in a volatile flag,
 * which the synchronous check returns.
 */
package games.my.mrgs.billing.internal.mygames

import android.app.Activity
import android.content.Context
import android.os.Bundle
import config.AppConfig
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.billing.BillingProduct
import games.my.mrgs.billing.MRGSBilling
import games.my.mrgs.billing.MRGSBillingError
import games.my.mrgs.billing.MRGSBillingProduct
import games.my.mrgs.billing.MRGSMyGamesBilling
import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionParams
import games.my.mrgs.billing.internal.AbstractBilling
import games.my.mrgs.billing.internal.AppReport
import games.my.mrgs.billing.internal.ProductQuery
import games.my.mrgs.billing.internal.PurchaseContext
import games.my.mrgs.billing.internal.PurchasesUpdatedListener
import games.my.mrgs.billing.internal.ValidationResultV2
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.TransferQueueManager
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.findBrowserPackage
import games.my.mrgs.utils.MRGSPair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The MyGames web store behind the billing facade: products and region availability come from the
 * game-services server, a purchase opens the store's payment page, and a paid purchase is verified
 * by the server before it is reported.
 */
internal class MyGamesBilling(context: Context) : AbstractBilling<MyGamesProduct, PurchaseData>("mygames"),
    PurchasesUpdatedListener, MRGSMyGamesBilling {
    /**
     * Only the application context is held, so this long-lived object keeps no activity alive.
     */
    private val context = context.applicationContext
    /**
     * The cast requires the service instance to be MRGServiceImpl; otherwise building this class
     * throws ClassCastException.
     */
    private val host = (MRGService.getInstance() as MRGServiceImpl).host
    private val api = MyGamesBillingApi(TransferQueueManager.getHttpClient(), host)
    /**
     * The availability manager uses the private preferences file "mrgs.billing.mygames".
     */
    private val availability = MyGamesAvailabilityManager(api, this.context.getSharedPreferences("mrgs.billing.mygames", Context.MODE_PRIVATE))
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others; Default runs them off
     * the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The connection starts as soon as this object is built, so purchase answers can reach
     * onPurchasesUpdated from then on.
     */
    private val client = BillingClient2.builder(this.context)
        .setRestClient(TransferQueueManager.getHttpClient())
        .setHost(host)
        .setPurchasesUpdatedListener(this)
        .build()
        .also { it.startConnection() }

    @Volatile
    private var available = false

    override fun requestProducts(skuTypes: Set<MRGSPair<String, String>>) {
        // Only the SKUs are sent; their types are not used here.
        val skus = skuTypes.map { it.first }
        val query = ProductQuery.builder().setSkus(skus).setApplicationId(AppConfig.getInstance().appId).build()
        client.queryProducts(query) { result, _, products ->
            if (result.responseCode != 0 || products == null) {
                // A non-zero code or a null list fails the whole request, with the store's code
                // and message.
                reportError(MRGSBillingError.MRGSBillingError(result.responseCode, result.responseMessage))
            } else {
                val loaded = products.map { it.sku }.toSet()
                // Asking for ["a", "b"] and getting back only "a" loads "a" and reports ["b"] as
                // missing.
                onProductsLoaded(products, skus.filter { it !in loaded })
            }
        }
    }

    override fun purchase(activity: Activity, purchaseContext: PurchaseContext<MyGamesProduct>) {
        val product = purchaseContext.product
        val config = AppConfig.getInstance()
        val data = Bundle().apply {
            putString("market_url", product.marketUrl)
            putString("product_id", product.sku)
            putString("app_id", config.appId)
            putString("user_id", purchaseContext.userId)
            putString("developer_payload", purchaseContext.developerPayload)
            // The MyGames auth token comes from PurchaseUrlBuilder when the purchase starts.
            putString("mygames_auth_token", PurchaseUrlBuilder.getMyGamesToken())
            putString("country", MRGSDevice.getInstance().country)
            putString("language", MRGSDevice.getInstance().language)
            putString("app_version_name", config.version)
            putString("app_version_code", config.build)
        }
        // With no browser package found, CustomTabActivity.BROWSER_ONLY is passed instead.
        val browser = findBrowserPackage(activity) ?: CustomTabActivity.BROWSER_ONLY
        client.launchPurchaseFlow(activity, AppReport(data, browser))
    }

    override fun onPurchasesUpdated(result: MyGamesAuthResult, purchases: List<PurchaseData>?) {
        // Only the first purchase in the list is used.
        val purchase = purchases?.firstOrNull()
        // For reporting, the loaded product is used if found, otherwise a placeholder carrying the
        // purchase's product id, or "unknown" when there is no purchase.
        val product: MRGSBillingProduct = findProduct(purchase?.productId) ?: BillingProduct(purchase?.productId ?: "unknown")
        when {
            // Code 1 is a cancellation and is checked first, even when no purchase came with it.
            result.responseCode == 1 -> onPurchaseCanceled(product, purchase)
            // Any other non-zero code, or code 0 without a purchase, is a failure, with no server
            // check.
            result.responseCode != 0 || purchase == null ->
                reportFailure(MRGSBillingError.MRGSBillingError(result.responseCode, result.responseMessage), product, purchase, null)
            else -> api.verifyPurchaseAsync(AppConfig.getInstance().appId, purchase.marketPurchaseToken) { paymentId, error ->
                if (error != null) {
                    // A failed server check is reported with code 5 and the error's message.
                    reportFailure(MRGSBillingError.MRGSBillingError(5, error.message), product, purchase, null)
                } else {
                    // Looked up again because fulfill needs a real MyGamesProduct; a placeholder
                    // can't be fulfilled. A paid "gem" that was never loaded ends in an
                    // unknown-product failure.
                    val mine = findProduct(purchase.productId)
                    // The validation result holds only the paymentId the server returned.
                    if (mine != null) fulfill(mine, purchase, ValidationResultV2(JSONObject().put("paymentId", paymentId)))
                    else reportFailure(MRGSBillingError.unknownProduct(purchase.productId), product, purchase, null)
                }
            }
        }
    }

    /** The web store keeps no purchases on the device: a paid purchase is verified and reported as it comes. */
    override fun restorePurchases() {
        // Always reports an empty list.
        onPurchasesRestored(emptyList<PurchaseData>())
    }

    override fun fulfill(product: MyGamesProduct, transaction: PurchaseData, result: ValidationResultV2) {
        onFulfilled(product, transaction, result)
    }

    /**
     * Posts {"marketPurchaseToken": <token>} as JSON to the host's verify URL for this app id.
     */
    override fun buildRequest(product: MyGamesProduct, transaction: PurchaseData): HttpRequest =
        HttpRequest.RequestBuilder()
            .url(host.verifyPurchaseUrl(AppConfig.getInstance().appId))
            .body(HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, JSONObject().put("marketPurchaseToken", transaction.marketPurchaseToken).toString()))
            .build()

    /**
     * Returns the cached flag with no network call, so it reads false until the callback version
     * has answered.
     */
    override fun isBillingAvailable(context: Context): Boolean = available

    override fun isBillingAvailable(context: Context, callback: MRGSBilling.MRGSBillingAvailableCallback?) {
        // Unlike requestRegionAvailability, this makes no switch to the main thread before calling
        // back.
        scope.launch {
            availability.isAvailableInCurrentRegion { regionAvailable, error ->
                if (error != null) MRGSLog.d("MRGSBilling mygames availability: ${error.errorText}")
                // A null answer counts as unavailable; on error the result is still stored after
                // the log line.
                available = regionAvailable == true
                callback?.onAvailable(available)
            }
        }
    }

    override fun requestRegionAvailability(params: MRGSMyGamesBillingRequestRegionParams, callback: MRGSMyGamesBilling.RegionCallback) {
        scope.launch {
            val result = availability.requestRegionAvailability(params.storeCountryCode)
            // The callback runs on the main thread.
            withContext(Dispatchers.Main) {
                // A failure becomes an MRGSError with code 0 and the exception's message.
                result.fold({ callback.onResult(it, null) }, { callback.onResult(null, MRGSError(0, it.message)) })
            }
        }
    }
}
