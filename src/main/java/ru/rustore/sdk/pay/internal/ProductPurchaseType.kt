package ru.rustore.sdk.pay.internal

/** How a product is bought: charged at once, held until confirmed, or as a subscription. */
internal enum class ProductPurchaseType {
    ONE_STEP,
    TWO_STEP,
    SUBSCRIPTION,
}
