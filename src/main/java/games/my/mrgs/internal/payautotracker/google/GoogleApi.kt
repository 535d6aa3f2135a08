/*
 * Checks a Google Play purchase against a server endpoint and turns the reply into a
 * PurchaseResult. validatePurchase builds one JSON payload from the PurchaseEvent, sends it with
 * execute and reads the reply's "response" object. The payload holds the receipt fields, each
 * product's own toJson output, and device, app and user sub-objects. Every outcome is returned as
 * a success or failure result tied to the event's receipt, including exceptions thrown along the
 * way.
 */
package games.my.mrgs.internal.payautotracker.google

import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.Host
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.jsonBody
import games.my.mrgs.internal.payautotracker.PurchaseEvent
import games.my.mrgs.internal.payautotracker.PurchaseTracker
import games.my.mrgs.internal.payautotracker.ProductType
import games.my.mrgs.internal.utils.requireNotEmpty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import validation.execute

/**
 * projectId is used only to build the validation URL through host, and no mutable state is kept,
 * so separate calls do not affect each other.
 */
internal class GoogleApi(
    private val projectId: String,
    private val host: Host,
) : PurchaseTracker {

    /**
     * The work runs on Dispatchers.IO so that the blocking execute call stays off the caller's
     * thread.
     */
    override suspend fun validatePurchase(purchaseEvent: PurchaseEvent): PurchaseTracker.PurchaseResult {
        return withContext(Dispatchers.IO) {
            // Any exception thrown while building, sending or parsing ends up in getOrElse below.
            // For example, a reply without a "response" key makes getJSONObject throw.
            runCatching {
                val payload = JSONObject().apply {
                    val receipt = purchaseEvent.receipt
                    put("productIds", JSONArray(receipt.productIds))
                    put("productDetails", JSONArray().apply {
                        purchaseEvent.products.forEach { put(it.toJson()) }
                    })
                    put("purchaseToken", receipt.purchaseToken)
                    put("isSubscription", receipt.productType == ProductType.SUBS)
                    // The value sent is purchaseTime divided by 1000; for an integral time,
                    // 1234567 becomes 1234.
                    put("createTime", receipt.purchaseTime / 1000)
                    // transactionReceipt is written whenever it is non-null, even if empty. The
                    // optional strings below are written only when non-null and non-empty, so an
                    // empty value leaves its key out.
                    receipt.transactionReceipt?.let { put("transactionReceipt", it) }
                    receipt.signature?.takeIf(String::isNotEmpty)?.let { put("purchaseSignature", it) }
                    purchaseEvent.appsflyerId?.takeIf(String::isNotEmpty)?.let { put("appsflyerId", it) }

                    // Device is an object.
                    val device = JSONObject().apply {
                        put("platform", "Android")
                        purchaseEvent.deviceId?.takeIf(String::isNotEmpty)?.let { put("deviceId", it) }
                        purchaseEvent.country?.takeIf(String::isNotEmpty)?.let { put("country", it) }
                        purchaseEvent.idfa?.takeIf(String::isNotEmpty)?.let { put("idfa", it) }
                        purchaseEvent.idfv?.takeIf(String::isNotEmpty)?.let { put("idfv", it) }
                    }

                    if (device.length() > 0) put("device", device)

                    // App is an object.
                    val app = JSONObject()
                    // Version and build are fixed literals in this code and are not taken from the
                    // event.
                    app.put("version", "6.36.0")
                    app.put("build", 11436)
                    purchaseEvent.installerSource?.takeIf(String::isNotEmpty)?.let { app.put("installerSource", it) }
                    put("app", app)

                    // The "user" object is added only when userId is non-empty; otherwise the
                    // payload has no "user" key.
                    purchaseEvent.userId?.takeIf(String::isNotEmpty)?.let { userId ->
                        put("user", JSONObject().apply { put("userId", userId) })
                    }
                }

                val url = host.validateGooglePurchase(projectId)
                val request = HttpRequest {
                    url(url)
                    jsonBody(MediaType.APPLICATION_JSON, payload)
                }

                val response = execute(request)
                if (response.isSuccessful) {
                    // A successful status with a null or empty body is treated as an error:
                    // requireNotEmpty throws and the result is the code -1 failure below.
                    val body = requireNotEmpty(response.body) { "body cannot be null or empty " }
                    val json = JSONObject(body).getJSONObject("response")
                    PurchaseTracker.PurchaseResult.factory.success(purchaseEvent.receipt, json)
                } else {
                    // A non-successful status keeps the server's HTTP code and message in the
                    // returned error.
                    PurchaseTracker.PurchaseResult.factory.failure(
                        purchaseEvent.receipt,
                        MRGSError(response.code, response.message)
                    )
                }
            }.getOrElse {
                // The throwable is logged and reported with code -1 and the exception's message,
                // which may be null.
                MRGSLog.error("MRGSPurchaseTracker[GoogleApi]#validatePurchase failed, cause: ", it)
                PurchaseTracker.PurchaseResult.factory.failure(
                    purchaseEvent.receipt,
                    MRGSError(-1, it.message)
                )
            }
        }
    }
}
