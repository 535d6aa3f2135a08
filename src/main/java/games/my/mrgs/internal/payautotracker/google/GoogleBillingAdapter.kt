/*
 * Reports Google Play purchases to a listener and looks up product details for purchase receipts.
 * A purchase check can be triggered by a successful billing setup, by the billing client's
 * purchase-update callback, or by each event from the lifecycle tracker while started. Each check
 * runs under one mutex, queries owned in-app and subscription purchases in parallel, and hands the
 * combined list to the listener. start() must come before any billing query can succeed, since it
 * opens the connection and begins collecting lifecycle events; stop() undoes both.
 */
package games.my.mrgs.internal.payautotracker.google

import android.app.Application
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.bus.data.PaymentSource
import games.my.mrgs.internal.payautotracker.Product2
import games.my.mrgs.internal.payautotracker.ProductType
import games.my.mrgs.internal.payautotracker.PurchaseReceipt
import games.my.mrgs.internal.payautotracker.PurchaseTracker2
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Registers itself as the connection-state listener in start(), so setup and disconnect callbacks
 * arrive here.
 */
class GoogleBillingAdapter(context: Context, private val scope: CoroutineScope) :
    PurchaseTracker2, BillingClientStateListener {

    /**
     * Serializes purchase checks so overlapping triggers, such as a resume and a purchase update,
     * query and deliver one after another rather than at once.
     */
    private val mutex: Mutex = Mutex()
    override val source: PaymentSource = PaymentSource.GOOGLE


    private val billingClient: BillingClient
    /**
     * Read inside each check; until setListener2 is called, checks return without querying.
     */
    private var listener: PurchaseTracker2.PurchaseListener? = null


    /**
     * Registered with the Application for the adapter's whole life, but its events are only
     * collected between start() and stop().
     */
    private val lifecycleTracker: AppForegroundTracker = AppForegroundTracker()
    private var collectJob: Job? = null
    /**
     * Inverted flag: true means stopped and ready to start, false means started; it begins true so
     * the first start() succeeds.
     */
    private var started = AtomicBoolean(true)

    init {
        // Purchase updates from the billing client go to onPurchasesUpdated, which ignores the
        // passed list and re-queries everything instead.
        billingClient = BillingClient.newBuilder(context)
            .setListener(::onPurchasesUpdated)
            .enablePendingPurchases(
                PendingPurchasesParams
                    .newBuilder()
                    .enableOneTimeProducts()
                    .build(),
            ).enableAutoServiceReconnection()
            .build()
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(
            lifecycleTracker,
        )
    }

    /**
     * Fire-and-forget on the main dispatcher; the listener always receives the full current owned
     * list, not just changes.
     */
    private fun checkPurchases() {
        scope.launch(Dispatchers.Main) {
            mutex.withLock {
                // A missing listener ends the coroutine before any billing query is made.
                val l = listener ?: return@launch
                val purchases = queryPurchasesAsync()
                l.onPurchases(purchases)
            }
        }
    }

    private fun onActivityResumed() {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#onActivityResumed")
        checkPurchases()
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling], onPurchasesUpdated: $result, purchases: ${purchases?.size}")
        checkPurchases()
    }

    private suspend fun queryProductDetails(products: List<QueryProductDetailsParams.Product>): List<ProductDetails> =
        withContext(Dispatchers.IO) {
            // An empty request skips the billing call, which keeps queryProducts from querying a
            // type that has no receipts.
            if (products.isEmpty()) return@withContext emptyList()
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build()
            suspendCancellableCoroutine {
                billingClient.queryProductDetailsAsync(params) { billingResult, details ->
                    MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryProducts: $billingResult, details: $details")
                    // The callback may fire after the caller was cancelled; resuming only while
                    // active avoids resuming a cancelled continuation.
                    if (it.isActive) {
                        it.resume(details.productDetailsList)
                    }
                }
            }
        }

    /**
     * Queries in-app and subscription purchases concurrently, each wrapped in a GooglePurchase
     * tagged with its type.
     */
    private suspend fun queryPurchasesAsync(): List<GooglePurchase> = withContext(Dispatchers.IO) {
        val inapps = async {
            MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [INAPP]")
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            suspendCancellableCoroutine { continuation ->
                billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
                    MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [INAPP]: $billingResult, purchases: ${purchases.size}}")
                    val list = mutableListOf<GooglePurchase>()
                    // A non-OK response yields an empty list for that type, so a failure for one
                    // type still lets the other type's purchases through.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases.isNotEmpty()) {
                        purchases.forEach {
                            list.add(GooglePurchase(it, ProductType.INAPP))
                        }
                    }
                    if (continuation.isActive) {
                        continuation.resume(list)
                    }
                }
            }
        }

        val subs = async {
            MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [SUBS]")
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            suspendCancellableCoroutine { continuation ->
                billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
                    MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [SUBS]: $billingResult, purchases: ${purchases.size}}")
                    val list = mutableListOf<GooglePurchase>()
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases.isNotEmpty()) {
                        purchases.forEach {
                            list.add(GooglePurchase(it, ProductType.SUBS))
                        }
                    }
                    if (continuation.isActive) {
                        continuation.resume(list)
                    }
                }
            }
        }
        // In-app purchases come first in the result, then subscriptions.
        inapps.await() + subs.await()
    }

    private fun toBillingType(type: ProductType): String = when (type) {
        ProductType.INAPP -> BillingClient.ProductType.INAPP
        ProductType.SUBS -> BillingClient.ProductType.SUBS
    }

    /**
     * Returns one pair per receipt, in input order, pairing it with the details found for its
     * product ids.
     */
    override suspend fun queryProducts(receipts: List<PurchaseReceipt>): List<Pair<PurchaseReceipt, List<Product2>>> =
        withContext(Dispatchers.IO) {
            // Avoids launching either lookup when there is nothing to match.
            if (receipts.isEmpty()) return@withContext emptyList()

            val productsDetails = coroutineScope {

                // Ids are deduplicated per type, so two in-app receipts both listing "a" cause one
                // request for "a".
                val inapps = async {
                    val products = receipts
                        .filter { it.type == ProductType.INAPP }
                        .flatMap { it.products }
                        .distinct()
                        .map {
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(it)
                                .setProductType(toBillingType(ProductType.INAPP))
                                .build()
                        }
                    queryProductDetails(products)
                }

                val subs = async {
                    val products = receipts
                        .filter { it.type == ProductType.SUBS }
                        .flatMap { it.products }
                        .distinct()
                        .map {
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(it)
                                .setProductType(toBillingType(ProductType.SUBS))
                                .build()
                        }
                    queryProductDetails(products)
                }
                inapps.await() + subs.await()
            }
            // If the same id comes back from both lookups, associateBy keeps the later
            // subscription entry.
            val productMap = productsDetails.associateBy { it.productId }

            // Ids with no returned details are dropped: a receipt listing [a, b] where only a was
            // found pairs with one product, and a receipt with no matches pairs with an empty
            // list.
            return@withContext receipts.map { receipt ->
                receipt to receipt.products.mapNotNull { id ->
                    productMap[id]?.let { GoogleProduct(it) }
                }
            }
        }

    /**
     * Replaces any earlier listener; the next check uses the new one.
     */
    override fun setListener2(listener: PurchaseTracker2.PurchaseListener) {
        this.listener = listener
    }

    override fun onBillingServiceDisconnected() {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#onBillingServiceDisconnected")
    }

    /**
     * Only a successful setup triggers a check; other codes are just logged.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#onBillingSetupFinished: $result")
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            checkPurchases()
        }
    }

    /**
     * Repeated calls while started do nothing, because the compare-and-set fails once the flag is
     * false.
     */
    override fun start() {
        if (started.compareAndSet(true, false)) {
            MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#start")
            billingClient.startConnection(this)
            // Each lifecycle event runs a full purchase check until stop() cancels this job.
            collectJob = scope.launch(Dispatchers.Main) {
                lifecycleTracker.events.collect {
                    onActivityResumed()
                }
            }
        }
    }

    override fun stop() {
        // Only succeeds after a matching start(), so calling stop twice or before start has no
        // effect.
        if (started.compareAndSet(false, true)) {
            MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#stop")
            collectJob?.cancel()
            collectJob = null
            // Closes the connection last, after lifecycle events have stopped triggering new
            // checks.
            billingClient.endConnection()
        }
    }
}
