/*
 * Adapts a billing-library Purchase plus its product type to PurchaseReceipt, mostly by passing
 * the Purchase fields straight through. The receipt id is not the raw token but a SHA-256 hex
 * digest of it. toJson and the JSONObject constructor form a round trip: the original JSON,
 * signature and product type value are written out, then rebuilt into a Purchase and a
 * ProductType.
 */
package games.my.mrgs.internal.payautotracker.google

import com.android.billingclient.api.Purchase

import games.my.mrgs.Utils
import games.my.mrgs.internal.payautotracker.ProductType
import games.my.mrgs.internal.payautotracker.PurchaseReceipt

import org.json.JSONObject

internal class GooglePurchase(
    private val purchase: Purchase,
    private val productType: ProductType,
) : PurchaseReceipt {
    /**
     * The hash is computed once per instance, so the id stays the same for a given purchase token.
     */
    private val purchaseTokenHash: String = Utils.sha256Hex(purchase.purchaseToken)

    override val id: String
        get() = purchaseTokenHash

    override val orderId: String?
        get() = purchase.orderId
    override val type: ProductType
        get() = productType
    override val purchaseToken2: String
        get() = purchase.purchaseToken
    override val purchaseTime: Long
        get() = purchase.purchaseTime
    override val products2: List<String>
        get() = purchase.products
    override val signature2: String
        get() = purchase.signature
    /**
     * A new JSONObject is parsed from the stored string on every read.
     */
    override val originalJson: JSONObject
        get() = JSONObject(purchase.originalJson)

    override fun toJson() = JSONObject()
        .put("original_json", purchase.originalJson)
        .put("signature", purchase.signature)
        .put("product_type", productType.value)

    /**
     * This fails with IllegalStateException when the stored type value matches no ProductType
     * entry. getString also fails if any of the three keys is missing.
     */
    constructor(json: JSONObject) : this(
        Purchase(
            json.getString("original_json"),
            json.getString("signature")
        ),
        json.getString("product_type").let { typeValue ->
            ProductType.entries.firstOrNull { it.value == typeValue }
                ?: throw IllegalStateException("Unknown type: $typeValue")
        }
    )
}

internal val PurchaseReceipt.productType: ProductType
    get() = type
