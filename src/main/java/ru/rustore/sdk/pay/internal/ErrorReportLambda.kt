/*
 * Reports an application-source error through the owner's error reporter, passing the purchase's
 * invoice and purchase ids, or nulls without a purchase.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorReportLambda(
    private val owner: ErrorModule
) : (ApplicationPurchase?) -> Unit {

    override fun invoke(applicationPurchase: ApplicationPurchase?) {
        owner.dependencies.errorReporter.value.report(
            ErrorSource.APPLICATION,
            applicationPurchase?.invoiceId,
            applicationPurchase?.purchaseId
        )
    }
}
