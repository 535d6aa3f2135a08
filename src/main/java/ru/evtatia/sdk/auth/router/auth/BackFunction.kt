package ru.evtatia.sdk.auth.router.auth

/**
 * Adapts AuthFlowRouter.onBack to a no-argument function value.
 */
internal class BackFunction(private val receiver: AuthFlowRouter) : () -> Unit {
    override fun invoke() {
        receiver.onBack()
    }
}
