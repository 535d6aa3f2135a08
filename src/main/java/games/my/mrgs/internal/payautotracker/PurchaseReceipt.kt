package games.my.mrgs.internal.payautotracker

import org.json.JSONObject

/** A store purchase as the auto-tracker keeps, validates and reports it. */
interface PurchaseReceipt {
    /** Stable id of the purchase; also its unsent file's name. */
    val id: String
    val orderId: String?
    val type: ProductType
    val purchaseToken2: String
    val purchaseTime: Long
    val products2: List<String>
    val signature2: String
    val originalJson: JSONObject

    /** The store's own record of the purchase, sent with it for validation. */
    val transactionReceipt: JSONObject?
        get() = originalJson

    val purchaseToken: String
        get() = purchaseToken2

    val products: List<String>
        get() = products2

    val productIds: List<String>
        get() = products2

    val signature: String
        get() = signature2

    /** The purchase's first product, the key the tracker de-duplicates validations by. */
    fun getProductId(): String = productIds.first()

    fun getToken(): String = purchaseToken

    fun toJson(): JSONObject
}

fun PurchaseReceipt.getId(): String = id

fun PurchaseReceipt.getProductType(): ProductType = type
