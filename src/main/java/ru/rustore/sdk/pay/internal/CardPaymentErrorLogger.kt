/*
 * A (Unit) -> Unit callback that logs one fixed card-payment error line on every call.
 */
package ru.rustore.sdk.pay.internal

internal class CardPaymentErrorLogger(
    private val logger: PayLogger
): (Unit) -> Unit {
    override fun invoke(it: Unit) {
        logger.log("Error occurred during payment by card")
    }
}
