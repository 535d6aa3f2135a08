package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ApplicationPurchaseResult

/**
 * Turns the pay screens' result into the application purchase result, and ends the purchase by
 * clearing the controller's billing target.
 */
internal class PurchaseResultMapper(
    private val controller: PayController,
) : (PurchaseResult) -> ApplicationPurchaseResult {
    override fun invoke(result: PurchaseResult): ApplicationPurchaseResult {
        controller.purchaseGateway.purchaseSource.targetStore.target = null
        return when (result) {
            is PurchaseResult.Success -> ApplicationPurchaseResult.Success(result.purchaseId, result.invoiceId)
            is PurchaseResult.Cancelled -> ApplicationPurchaseResult.Cancelled(result.purchaseId)
            is PurchaseResult.Failure.Completed ->
                ApplicationPurchaseResult.Failure(result.purchaseId, result.invoiceId, result.throwable)
        }
    }
}
