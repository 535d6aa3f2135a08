/*
 * Wraps a Samsung PurchaseVo as a ProductTransaction, mapping each transaction field onto one of
 * the purchase's fields.
 */
package games.my.mrgs.billing.internal

import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

internal class SamsungBillingTransaction(private val purchase: PurchaseVo) : ProductTransaction() {
    override val developerPayload: String?
        get() = purchase.passThroughParam
    override val productId: String
        get() = purchase.itemId
    /**
     * Goes through getSku, so data and sku both yield purchaseId.
     */
    override val data: String
        get() = sku
    override val orderId: String
        get() = purchase.paymentId
    override fun getSku(): String = purchase.purchaseId
    /**
     * The signature and developerPayload2 both return the purchase's verifyUrl.
     */
    override val dataSignature: String
        get() = purchase.verifyUrl
    override fun isSandbox(): Boolean = purchase.isConsumable
    override fun getDeveloperPayload2(): String? = purchase.verifyUrl

    override fun toString(): String {
        return "MRGSBillingTransaction(purchase=$purchase)"
    }
}
