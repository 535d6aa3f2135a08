/*
 * Given a new session config, executes the stored request against that config's payment base URL
 * through the parent's request executor.
 */
package ru.rustore.sdk.pay.internal

/**
 * Выполняет запрос в рамках новой сессии
 */
internal class SessionMapLambda(
    private val parent: SessionManager,
    private val request: ApiRequest<*>
) : (PaymentConfig) -> Any? {

    override fun invoke(newSession: PaymentConfig): Any? {
        return parent.requestExecutor.execute(newSession.paymentBaseUrl, SessionSubscriber(parent, request, newSession))
    }
}
