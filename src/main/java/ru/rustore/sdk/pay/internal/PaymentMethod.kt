package ru.rustore.sdk.pay.internal

/** A way to pay on the pay sheet. */
internal sealed interface PaymentMethod {
    /** Payment from a mobile phone account, one row per phone option. */
    data class Option(val id: String) : OtherPayment

    /** A new bank card, entered on the payment page. */
    object CardPayment : PaymentMethod

    /** A saved card; its binding can also be removed by the user. */
    data class RemoveBinding(val bindingId: String) : PaymentMethod

    object InstalmentPayment : PaymentMethod

    /** A bank's app reached through a saved SBP binding. */
    data class BankPayment(val bindingId: BindingId, val bank: Bank) : PaymentMethod

    object ExternalPayment : PaymentMethod

    /** The fast payment system (SBP) without a saved binding. */
    object SbpPayment : PaymentMethod

    object CashPayment : PaymentMethod

    /** Methods paid outside the card and bank flows: the mobile phone options. */
    sealed interface OtherPayment : PaymentMethod

    /** A method the service offers that this SDK doesn't know. */
    data class UnsupportedPayment(val type: String) : PaymentMethod
}

internal data class Bank(val name: String)
