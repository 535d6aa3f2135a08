package ru.rustore.sdk.pay.model

/** ONE_STEP is charged at once; TWO_STEP holds the money until the purchase is confirmed. */
public enum class PurchaseType {
    ONE_STEP,
    TWO_STEP,
}
