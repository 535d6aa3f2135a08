package games.my.mrgs.internal.payautotracker

import org.json.JSONObject

/** A store purchase as the auto-tracker keeps, validates and reports it. */
interface PurchaseReceipt {
    /** Stable id of the purchase; also its unsent file's name. */
    val id: String
    val orderId: String?
    val type: ProductType
    val purchaseToken: String
    val purchaseTime: Long
    val products: List<String>
    val signature: String
    val originalJson: JSONObject

    /** The store's own record of the purchase, sent with it for validation. */
    val transactionReceipt: JSONObject?
        get() = originalJson

    /** The purchase's first product, the key the tracker de-duplicates validations by. */
    val productId: String
        get() = products.first()

    fun toJson(): JSONObject
}
