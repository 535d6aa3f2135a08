/*
 * Watches store purchases through a monitor, validates new receipts with a server validator, and
 * posts each validated purchase on the event bus. When the monitor reports receipts,
 * prepareReceipts filters them against stored state and marks their product ids as in flight. The
 * receipts are then matched to product details and validated, at most five at a time. Under the
 * same mutex, the results are posted and storage is updated. The mutex guards both the persistent
 * receipt storage and the in-memory in-flight set, so overlapping updates can't interleave these
 * phases.
 */
package games.my.mrgs.internal.payautotracker

import android.content.Context
import bus.EventBus
import config.AppConfig
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGSUsers
import games.my.mrgs.internal.AuthSession
import games.my.mrgs.internal.Host
import games.my.mrgs.internal.StringCipher
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import games.my.mrgs.internal.payautotracker.google.GoogleApi
import games.my.mrgs.internal.payautotracker.google.GoogleBillingAdapter
import games.my.mrgs.internal.payautotracker.google.GoogleStorage
import games.my.mrgs.utils.MRGSFileManager
import identifiers.DeviceIdentifiers
import identifiers.fetchDeviceId
import java.io.File
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock

/**
 * Has a private constructor, so instances come only from the companion factory, which wires up the
 * Google implementations.
 */
class InAppPurchaseTracker private constructor(
    private val scope: CoroutineScope,
    private val monitor: PurchaseMonitor,
    private val storage: ReceiptStorage,
    private val validator: TrackerValidator
) {
    /**
     * Held both by prepareReceipts and by the result-applying block, so storage reads and writes
     * and the in-flight set change in one order even when several updates run concurrently.
     */
    private val mutex = Mutex()
    /**
     * Despite its name, it holds product ids, not receipt ids. An id is added when its receipt is
     * handed out for validation and removed once that attempt ends, successful or not.
     */
    private val receiptIdsToWaitServerConfirmation = mutableSetOf<String>()

    /**
     * Runs as the monitor's listener and returns at once; all work happens in a coroutine on the
     * tracker's scope.
     */
    private fun onReceiptsUpdated(receipts: List<PurchaseReceipt>) {
        scope.launch {
            val receiptsToSend = prepareReceipts(receipts)
            if (receiptsToSend.isEmpty()) {
                return@launch
            }

            // supervisorScope keeps one failing validation from cancelling its siblings; each
            // async also catches its own exceptions and yields null instead.
            val validatedResults = supervisorScope {
                // At most 5 receipts are validated at the same time
                val limiter = Semaphore(5)
                // If the product query fails, no receipt validates. The receipts stay in unsent
                // storage, their ids leave the in-flight set below, and the next update retries
                // them.
                val receiptProducts = try {
                    monitor.queryProducts(receiptsToSend)
                } catch (e: Exception) {
                    MRGSLog.error("MRGSInAppPurchaseTracker couldn't validate receipt, cause: #queryProducts thrown exception: ", e)
                    emptyList()
                }
                // These identifiers are read once and shared by every event in this batch.
                val installSource = (AppConfig.getInstance() as? AuthSession)?.installSource
                val device = MRGSDevice.getInstance()
                val appsflyerId = DeviceIdentifiers.getAppsflyerId()
                val deviceId = fetchDeviceId(device)
                val country = device.country
                val idfa = DeviceIdentifiers.getIdfa()
                val idfv = DeviceIdentifiers.getIdfv()
                val userId = MRGSUsers.getInstance().currentUserId
                receiptProducts
                    .map { (receipt, products) ->
                        async {
                            // Returns before acquiring a permit, so there is nothing to release.
                            if (products.isEmpty()) {
                                MRGSLog.d("MRGSInAppPurchaseTracker couldn't validate receipt, cause: Google didn't return products for $receipt")
                                return@async null
                            }
                            try {
                                // Acquiring outside the inner try means release runs only after a
                                // permit was actually taken.
                                limiter.acquire()
                                try {
                                    val event = PurchaseData(products, receipt) {
                                        setUserId(userId)
                                        setAppsflyerId(appsflyerId)
                                        setDeviceId(deviceId)
                                        setIdfa(idfa)
                                        setIdfv(idfv)
                                        setCountry(country)
                                        setInstallSource(installSource)
                                    }
                                    val result = validator.validate(event)
                                    if (result.isSuccessful) {
                                        MRGSLog.d("MRGSInAppPurchaseTracker receipt was validated successfully: $receipt")
                                        // The result map is keyed by product id, so if two
                                        // receipts share one, toMap keeps only the later pair.
                                        Pair(receipt.getProductId(), requireNotNull(result.data))
                                    } else {
                                        MRGSLog.d("MRGSInAppPurchaseTracker receipt wasn't validated cause: $receipt, error: ${result.error}")
                                        return@async null
                                    }
                                } finally {
                                    limiter.release()
                                }
                            } catch (e: Exception) {
                                MRGSLog.error("MRGSInAppPurchaseTracker receipt wasn't validated cause: $receipt, error: ", e)
                                return@async null
                            }
                        }
                    }
                    .awaitAll()
                    .filterNotNull()
                    .toMap()
            }

            mutex.withLock {
                val validatedReceiptIds = mutableSetOf<String>()
                val purchasesToRemove = mutableListOf<PurchaseReceipt>()
                val purchaseMap = validatedResults.keys
                for (purchase in receiptsToSend) {
                    val productId = purchase.getProductId()
                    // Clearing each sent id, validated or not, lets a failed receipt be picked up
                    // again on a later update.
                    receiptIdsToWaitServerConfirmation.remove(productId)
                    if (purchaseMap.contains(productId)) {
                        try {
                            val consumerToken = purchase.getToken()
                            // A receipt without a token posts no event, yet it is still marked
                            // validated and dropped from unsent storage.
                            if (!consumerToken.isNullOrEmpty()) {
                                val event = ValidatedPurchase(
                                    monitor.source,
                                    consumerToken,
                                    requireNotNull(validatedResults[productId]).toString()
                                )
                                EventBus.post(event)
                            }
                            validatedReceiptIds.add(purchase.getId())
                            purchasesToRemove.add(purchase)
                        } catch (ex: Throwable) {
                            MRGSLog.error("MRGSInAppPurchaseTracker couldn't consume receipt cause: $purchase, error: ", ex)
                        }
                    }
                }
                // Validated receipt ids are written before unsent copies are removed.
                storage.addValidatedReceiptIds(validatedReceiptIds)
                storage.removeUnsentReceipts(purchasesToRemove)
            }
        }
    }

    /**
     * Returns the receipts to validate now: new ones not seen before plus stored unsent ones,
     * minus any product id already in flight.
     */
    private suspend fun prepareReceipts(receipts: List<PurchaseReceipt>): List<PurchaseReceipt> {
        return withContext(Dispatchers.Default) {
            mutex.withLock {
                val validatedReceiptIds = storage.readValidatedReceiptIds()
                val unsentReceipts = storage.loadUnsentReceipts()
                val unsentProductIds = unsentReceipts.map(PurchaseReceipt::getProductId).toSet()

                // A subscription with no token is skipped outright and never stored.
                val newRemoteReceipts = receipts.mapNotNull { receipt ->
                    if (receipt.getProductType() == ProductType.SUBS
                        && receipt.getToken().isNullOrEmpty()) {
                        return@mapNotNull null
                    }
                    try {
                        val receiptId = receipt.getId()
                        val productId = receipt.getProductId()
                        // Already validated by receipt id, so it is not sent again.
                        if (validatedReceiptIds.contains(receiptId)) {
                            null
                        } else if (unsentProductIds.contains(productId)) {
                            null
                        } else {
                            receipt
                        }
                    } catch (e: Exception) {
                        MRGSLog.error("MRGSInAppPurchaseTracker#prepareReceipts failed, cause: ", e)
                        null
                    }
                }

                // New receipts are persisted before validation, so they survive a failure and are
                // retried from storage.
                if (newRemoteReceipts.isNotEmpty()) {
                    storage.writeUnsentReceipts(newRemoteReceipts)
                }

                // The in-flight filter also removes duplicates within this list: a second receipt
                // with the same product id finds the id just added and is skipped.
                val purchases = (newRemoteReceipts + unsentReceipts)
                    .mapNotNull {
                        val productId = it.getProductId()
                        if (receiptIdsToWaitServerConfirmation.contains(productId)) {
                            return@mapNotNull null
                        }
                        receiptIdsToWaitServerConfirmation.add(productId)
                        it
                    }
                purchases
            }
        }
    }

    fun startTracking() {
        MRGSLog.d("MRGSInAppPurchaseTracker#startTracking")
        // Starts the monitor, which from then on calls onReceiptsUpdated with its receipts.
        monitor.start()
    }

    fun stopTracking() {
        MRGSLog.d("MRGSInAppPurchaseTracker#stopTracking")
        monitor.stop()
    }

    /**
     * The listener is registered at construction. storage.prepare is launched on the scope without
     * waiting for it to finish.
     */
    init {
        monitor.setListener(::onReceiptsUpdated)
        scope.launch {
            storage.prepare()
        }
    }
    private companion object {
        /**
         * Builds a tracker only for ANDROID; any other platform, or any Throwable during
         * construction, gives null.
         */
        @JvmStatic
        fun createTracker(context: Context, projectId: String, host: Host, platform: MRGSPlatform): InAppPurchaseTracker? {
            return try {
                if (platform == MRGSPlatform.ANDROID) {
                    // SupervisorJob keeps one failed launch from cancelling the scope, and the
                    // work runs on the IO dispatcher.
                    val dispatcher = CoroutineScope(
                        SupervisorJob() + Dispatchers.IO + CoroutineName("MRGSInAppPurchaseTracker")
                    )
                    val monitor = GoogleBillingAdapter(context, dispatcher)
                    // Receipts are kept under the app's writable path, using a cipher key from
                    // StringCipher's stored key.
                    val store = GoogleStorage(
                        file = File(
                            MRGSFileManager.getWritableAppPath(context),
                            "purchase_autotracker/google"
                        ),
                        cipherKey = StringCipher.show_encript_string(StringCipher.STORAGE_KEY)
                            .toByteArray(Charsets.UTF_8)
                    )
                    val validator = GoogleApi(projectId, host)
                    InAppPurchaseTracker(dispatcher, monitor, store, validator)
                } else {
                    MRGSLog.d("MRGSInAppPurchaseTracker is not supported for $platform")
                    null
                }
            } catch (e: Throwable) {
                MRGSLog.error("Couldn't create MRGSInAppPurchaseTracker for $platform, cause: ", e)
                null
            }
        }
    }
}
