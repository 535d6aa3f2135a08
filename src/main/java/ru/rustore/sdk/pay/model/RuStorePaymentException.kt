/*
 * Sealed, so callers can match every case exhaustively; all are unchecked RuntimeExceptions with a
 * message, which RuStorePayInvalidActivePurchase defaults and InvalidCardBindingIdException fixes.
 */
package ru.rustore.sdk.pay.model

/** Errors of the pay SDK. */
public sealed class RuStorePaymentException(message: String?) : RuntimeException(message) {

    public class RuStorePayClientNotCreated(message: String) : RuStorePaymentException(message)

    public class RuStorePayInvalidActivePurchase(
        message: String = "No active purchase found",
    ) : RuStorePaymentException(message)

    public class RuStorePaymentCommonException(message: String) : RuStorePaymentException(message)

    public class InvalidCardBindingIdException : RuStorePaymentException("Invalid card binding id")
}
