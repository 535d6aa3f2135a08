package ru.rustore.sdk.pay.model

/** A product as the console describes it; price is null while it has none. */
public data class Product(
    val productId: ProductId,
    val type: String,
    val amountLabel: AmountLabel,
    val price: Price?,
    val currency: Currency,
    val imageUrl: Url,
    val title: String,
    val description: String?,
)
