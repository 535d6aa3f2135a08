package ru.rustore.sdk.pay.model

/** What to buy: a product, by its id. */
public data class ProductPurchaseParams(
    val productId: ProductId,
)
