/*
 * Logs one fixed mobile-phone payment error message each time it is invoked, ignoring its
 * argument.
 */
package ru.rustore.sdk.pay.internal

internal class MobilePhonePaymentErrorLogger(private val logger: MobilePhonePaymentLogger) : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        logger.logError("Error occurred during payment by mobile phone account")
    }
}
