/*
 * Stores each incoming payment config as the current session, derives branding from its
 * white-label flag and returns the config unchanged.
 */
package ru.rustore.sdk.pay.internal

internal class SessionHandler(private val host: SessionHost) : (PaymentConfig) -> PaymentConfig {
    override fun invoke(session: PaymentConfig): PaymentConfig {
        host.sessionStore.sessionReference.set(session)
        host.brandingHolder.purchaseBranding = PurchaseBranding(session.whiteLabelEnabled)
        return session
    }
}
