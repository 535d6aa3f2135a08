/*
 * Models the three ways a pay-screen purchase ends: a success with both ids, a cancellation with
 * an optional purchase id, or a completed failure that carries the error and whichever ids were
 * known.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType

/**
 * How a purchase on the pay screens ended; published to whoever waits for it.
 */
internal sealed interface PurchaseResult {
    data class Success(
        val purchaseId: PurchaseId,
        val invoiceId: InvoiceId,
    ) : PurchaseResult

    data class Cancelled(
        val purchaseId: PurchaseId?,
    ) : PurchaseResult

    /**
     * Failure is sealed with one variant, so a when over PurchaseResult is exhaustive with three
     * branches.
     */
    sealed interface Failure : PurchaseResult {
        data class Completed(
            val orderId: OrderId?,
            val purchaseId: PurchaseId?,
            val productId: ProductId?,
            val invoiceId: InvoiceId?,
            val quantity: Int?,
            val purchaseType: PurchaseType?,
            val isSubscription: Boolean?,
            val productType: ProductType?,
            val throwable: Throwable,
        ) : Failure
    }
}
