/*
 * Creates a PurchaseViewModel for its purchase id whatever class is requested, and suppresses the
 * unchecked-cast warning.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ru.rustore.sdk.pay.model.PurchaseId

internal class Store(private val purchaseId: PurchaseId) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PurchaseViewModel(purchaseId) as T
    }
}
