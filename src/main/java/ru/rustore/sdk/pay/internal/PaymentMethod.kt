package ru.rustore.sdk.pay.internal

/** A way to pay on the pay sheet. */
internal sealed interface PaymentMethod {
    /** Payment from a mobile phone account, one row per phone option. */
    data class Option(val id: String) : PaymentMethod
}
