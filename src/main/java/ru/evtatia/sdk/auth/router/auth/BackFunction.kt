package ru.evtatia.sdk.auth.router.auth

/**
 * Adapts AuthFlowRouter.back to a no-argument function value.
 */
class BackFunction(private val receiver: AuthFlowRouter) : () -> Unit {
    override fun invoke() {
        receiver.back()
    }
}
