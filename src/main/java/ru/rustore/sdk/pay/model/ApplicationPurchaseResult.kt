/*
 * Outcomes a caller matches on: only Success is sure to carry both ids; Cancelled and Failure
 * carry null where no purchase was known, and Failure adds the cause.
 */
package ru.rustore.sdk.pay.model

/** How buying an application ended. */
public sealed interface ApplicationPurchaseResult {
    public data class Success(
        val purchaseId: PurchaseId,
        val invoiceId: InvoiceId,
    ) : ApplicationPurchaseResult

    public data class Cancelled(
        val purchaseId: PurchaseId?,
    ) : ApplicationPurchaseResult

    public data class Failure(
        val purchaseId: PurchaseId?,
        val invoiceId: InvoiceId?,
        val throwable: Throwable,
    ) : ApplicationPurchaseResult
}
