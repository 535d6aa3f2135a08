package ru.rustore.sdk.pay.model

/** State of an application purchase on the billing service. */
public enum class ApplicationPurchaseStatus {
    CREATED,
    PAID,
    CANCELLED,
}
