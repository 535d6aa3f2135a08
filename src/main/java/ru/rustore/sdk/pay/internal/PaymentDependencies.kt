/*
 * Groups three repositories and a logger into one object with read-only properties.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentDependencies(
    val paymentRepository: PaymentRepository,
    val activePurchaseStateRepository: ActivePurchaseStateRepository,
    val purchaseEventRepository: PurchaseEventRepository,
    val logger: PayLogger,
)
