/*
 * Supplies a PurchaseDetailsViewModel bound to the given purchase id, whatever class is requested;
 * the cast to T is unchecked.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ru.rustore.sdk.pay.model.PurchaseId

internal class PurchaseDetailsViewModelFactory(
    private val purchaseId: PurchaseId
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PurchaseDetailsViewModel(purchaseId) as T
    }
}
