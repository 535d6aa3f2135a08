/*
 * Models what the payment sheet shows: idle, failed, or one of three purchase kinds, each holding
 * its purchase and a nullable payment page URL.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

internal sealed interface PaymentState {
    object IdleState : PaymentState

    /** The payment failed; the sheet shows no payment page. */
    object Failed : PaymentState

    /**
     * Only this state carries user info and the white-label flag.
     */
    data class Product(
        val url: Url?,
        val purchase: ProductPurchase,
        val user: UserInfo?,
        val whiteLabelEnabled: Boolean,
    ) : PaymentState

    data class Application(
        val url: Url?,
        val purchase: ApplicationPurchase,
    ) : PaymentState

    data class UpdateSubscription(
        val url: Url?,
        val purchase: ProductPurchase,
    ) : PaymentState
}
