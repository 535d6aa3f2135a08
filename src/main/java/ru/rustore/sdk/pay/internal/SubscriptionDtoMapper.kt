/*
 * Converts subscription DTOs into BillingSubscription models, one per element and in the same
 * order. Raw values are wrapped in model types, and purchase type, status and date conversion are
 * delegated to helpers taken from the owner's subscription mapper.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.AmountLabel
import ru.rustore.sdk.pay.model.BillingSubscription
import ru.rustore.sdk.pay.model.Currency
import ru.rustore.sdk.pay.model.Description
import ru.rustore.sdk.pay.model.DeveloperPayload
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.Price
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus
import ru.rustore.sdk.pay.model.SubscriptionToken

internal class SubscriptionDtoMapper(private val owner: SubscriptionMappers) : (List<SubscriptionDto>) -> List<BillingSubscription> {

    /**
     * An empty input list yields an empty result.
     */
    override fun invoke(dtoList: List<SubscriptionDto>): List<BillingSubscription> {
        // Fetched once per call and reused for every element.
        val helper = owner.subscriptionMapper
        return dtoList.map {
            with(it) {
                // orderId and developerPayload stay null when the DTO has none. isGracePeriod is
                // true only for the exact state string "GRACE". subscriptionPeriod takes the DTO's
                // autoRenew value, and the token is read from the same element through it.
                BillingSubscription(
                    purchaseId = PurchaseId(purchaseId),
                    invoiceId = InvoiceId(invoiceId),
                    orderId = orderId?.let { id -> OrderId(id) },
                    purchaseType = helper.purchaseTypeMapper.map(purchaseType),
                    status = helper.statusMapper.map(status),
                    description = Description(description),
                    purchaseDate = helper.dateParser.parse(purchaseDate),
                    price = Price(price),
                    amountLabel = AmountLabel(amountLabel),
                    currency = Currency(currency),
                    developerPayload = developerPayload?.let { payload -> DeveloperPayload(payload) },
                    subscriptionPeriod = autoRenew,
                    productId = ProductId(productId),
                    expiryDate = helper.dateParser.parse(expiryDate),
                    isGracePeriod = state == "GRACE",
                    subscriptionToken = SubscriptionToken(it.token)
                )
            }
        }
    }
}
