/*
 * Starts periodic ticket refresh for a user by running a TicketRefreshAction, which is given a
 * reconnect action for warnings, inside a CancellableTask on manager.timer.
 */
package games.my.support.internal

internal class TicketTrackingStarter(
    private val manager: TicketManager,
    private val userId: String
) : Runnable {

    override fun run() {
        logDebug("MGSupportTicketManager", TicketTrackingStartMessage(userId))

        val onWarning: ReconnectTimerTaskAction = ReconnectTimerTaskAction(manager, userId)
        val refreshTask = CancellableTask(TicketRefreshAction(manager, userId, onWarning))
        // The first run happens at once, then runs repeat about every 180 000 ms (3 minutes), and
        // the task is kept in manager.refreshTimer.
        manager.timer.schedule(refreshTask, 0L, 180_000L)
        manager.refreshTimer = refreshTask
    }
}
