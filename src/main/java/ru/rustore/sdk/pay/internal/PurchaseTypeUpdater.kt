/*
 * Rewrites the stored purchase with a new purchase type and keeps every other field.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseType

internal class PurchaseTypeUpdater(
    private val repository: ConfigRepository
) {
    fun applyPurchaseType(purchaseType: PurchaseType) {
        // Read once, so the null check and the copy use the same value; with no purchase stored,
        // nothing is saved.
        val purchase = repository.purchase
        if (purchase != null) {
            repository.savePurchase(purchase.copy(purchaseType = purchaseType))
        }
    }
}
