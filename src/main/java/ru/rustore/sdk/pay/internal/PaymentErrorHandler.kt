/*
 * Handles a payment failure: it reports a preset failed state, emits a payment-failed event, and
 * then records the error with analytics.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

internal class PaymentErrorHandler(
    private val resultCallback: (PaymentState) -> Unit,
    private val resultArg: PaymentState.Failed,
    private val errorCallback: (PaymentEvent) -> Unit,
    private val analytics: PaymentAnalytics,
    private val paymentMethod: ErrorSource,
    private val invoiceId: InvoiceId,
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        resultCallback.invoke(resultArg)
        errorCallback.invoke(PaymentFailedEvent)
        // Tracks the error's possibly null message under the source and invoice id fixed at
        // construction.
        analytics.errorTracker.trackError(
            errorSource = paymentMethod, invoiceId = invoiceId, errorMessage = error.message
        )
    }
}
