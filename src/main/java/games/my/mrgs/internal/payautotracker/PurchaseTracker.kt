/*
 * Declares the validation call and its result, which holds the receipt plus either the server's
 * JSON or an error, never both, because the private constructor is reachable only through the
 * factory's success and failure.
 */
package games.my.mrgs.internal.payautotracker

import games.my.mrgs.MRGSError
import org.json.JSONObject

typealias TrackerValidator = PurchaseTracker

/** Validates a purchase with the game-services server. */
interface PurchaseTracker {
    suspend fun validatePurchase(purchaseEvent: PurchaseEvent): PurchaseResult

    suspend fun validate(purchaseEvent: PurchaseEvent) = validatePurchase(purchaseEvent)

    class PurchaseResult private constructor(
        val receipt: PurchaseReceipt,
        val data: JSONObject?,
        val error: MRGSError?,
    ) {
        // Judged by the error alone; data is non-null exactly when this is true.
        val isSuccessful: Boolean
            get() = error == null

        object Factory {
            fun success(receipt: PurchaseReceipt, data: JSONObject) = PurchaseResult(receipt, data, null)

            fun failure(receipt: PurchaseReceipt, error: MRGSError) = PurchaseResult(receipt, null, error)
        }

        companion object {
            val factory = Factory
        }
    }
}
