/*
 * Describes a payment session's settings as one of three closed variants that share base URL, pay
 * token, sandbox and white-label flags, so code can switch over them exhaustively.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

internal sealed interface PaymentConfig {
    val paymentBaseUrl: String
    val payToken: String
    val sandboxEnabled: Boolean
    val whiteLabelEnabled: Boolean

    /**
     * Adds a string map of config values and an optional rustoreDeviceId.
     */
    data class Authorized(
        override val paymentBaseUrl: String,
        override val payToken: String,
        override val sandboxEnabled: Boolean,
        val config: Map<String, String>,
        override val whiteLabelEnabled: Boolean,
        val rustoreDeviceId: String?,
    ) : PaymentConfig

    data class Anonymous(
        override val paymentBaseUrl: String,
        override val payToken: String,
        override val sandboxEnabled: Boolean,
        override val whiteLabelEnabled: Boolean,
    ) : PaymentConfig

    /**
     * Adds user info and an auth URL.
     */
    data class Web(
        override val paymentBaseUrl: String,
        override val payToken: String,
        override val sandboxEnabled: Boolean,
        override val whiteLabelEnabled: Boolean,
        val user: UserInfo,
        val authUrl: Url,
    ) : PaymentConfig
}
