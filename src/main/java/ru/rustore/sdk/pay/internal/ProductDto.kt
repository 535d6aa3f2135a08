/*
 * Holds one product's data; price, promo image, description and subscription info may be null, and
 * the other fields are required.
 */
package ru.rustore.sdk.pay.internal

internal data class ProductDto(

    val productId: String,

    val type: String,

    val amountLabel: String,

    val price: Int?,

    val currency: String,

    val imageUrl: String,

    val promoImageUrl: String?,

    val title: String,

    val description: String?,

    val subscriptionInfo: SubscriptionInfo?,

    )
