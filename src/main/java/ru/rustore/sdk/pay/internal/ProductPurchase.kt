package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Description
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.Url

/** A product purchase as the payment screens show and pay it. */
internal data class ProductPurchase(
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val item: PurchaseItem,
)

/** What is bought: a one-off product or a subscription, with its title and icon. */
internal sealed interface PurchaseItem {
    val title: Description
    val icon: Url

    data class ProductItem(override val title: Description, override val icon: Url) : PurchaseItem

    data class SubscriptionItem(override val title: Description, override val icon: Url) : PurchaseItem
}

/** The signed-in user shown on the payment screens; avatar is null when the user has none. */
internal data class UserInfo(
    val name: String,
    val avatar: Url?,
)
