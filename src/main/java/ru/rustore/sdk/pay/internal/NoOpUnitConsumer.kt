/*
 * A single shared PayEvent callback that ignores every event it receives.
 */
package ru.rustore.sdk.pay.internal

internal object NoOpUnitConsumer : (PayEvent) -> Unit {
    override fun invoke(it: PayEvent) = Unit
}
