/*
 * Adapts PayErrorHandler to a (Throwable) -> Unit callback and forwards each error unchanged.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorHandlerReference(
    private val errorHandler: PayErrorHandler
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        errorHandler.handleError(error)
    }
}
