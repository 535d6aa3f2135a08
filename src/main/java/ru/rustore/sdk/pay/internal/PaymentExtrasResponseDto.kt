package ru.rustore.sdk.pay.internal

/**
 * Holds the payment methods, an optional discount and an optional consent status string.
 */
internal data class PaymentExtrasResponseDto(
    val paymentMethods: PaymentMethods,
    val discount: Discount?,
    val pspConsentStatus: String?,
)
