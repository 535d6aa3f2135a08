package ru.rustore.sdk.pay.internal

/** A subscription period as an ISO-8601 duration, e.g. "P1M". */
internal data class SubscriptionInterval(val value: String)
