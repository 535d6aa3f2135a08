/*
 * Attempt log text that reads manager.retryCount when invoked, not when built.
 */
package games.my.support.internal

internal class ReconnectAttemptMessage(private val manager: TicketManager) : () -> String {
    override fun invoke(): String {
        return "ReconnectCentrifugeWithDelay: current attempt - ${manager.retryCount.get()}"
    }
}
