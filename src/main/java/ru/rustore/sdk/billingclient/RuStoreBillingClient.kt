package ru.rustore.sdk.billingclient

import android.content.Intent
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase

/**
 * The billing client of one app: its products, its purchases, and the return from an external
 * payment page.
 */
public interface RuStoreBillingClient {
    public val products: ProductsUseCase
    public val purchases: PurchasesUseCase

    public fun onNewIntent(intent: Intent?)

    public companion object
}
