/*
 * Timer action that restarts tracking for one ticket and ignores the task passed in.
 */
package games.my.support.internal

internal class TicketRetryAction(
    private val manager: TicketManager,
    private val ticket: String
) : (CancellableTask) -> Unit {
    override fun invoke(me: CancellableTask) {
        manager.startTracking(ticket)
    }
}
