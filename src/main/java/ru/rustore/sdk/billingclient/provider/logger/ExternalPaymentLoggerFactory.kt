package ru.rustore.sdk.billingclient.provider.logger

/** Makes the app's logger for the billing client's debug logs, one per tag. */
public fun interface ExternalPaymentLoggerFactory {
    public fun create(tag: String): ExternalPaymentLogger
}

/** The app's logger for the billing client's debug logs. */
public fun interface ExternalPaymentLogger {
    public fun d(message: String)
}
