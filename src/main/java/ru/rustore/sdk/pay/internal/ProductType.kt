package ru.rustore.sdk.pay.internal

/** Kind of product bought. */
internal enum class ProductType {
    APPLICATION,
    CONSUMABLE,
    NON_CONSUMABLE,
    SUBSCRIPTION,
}
