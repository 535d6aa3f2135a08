package ru.rustore.sdk.pay.internal

/** One-off events of the payment screen, handed to the screen once each. */
internal sealed interface PaymentEvent

/** The name NoOpUnitConsumer gives the same events. */
internal typealias PayEvent = PaymentEvent

/** The payment failed. */
internal object PaymentFailedEvent : PaymentEvent
