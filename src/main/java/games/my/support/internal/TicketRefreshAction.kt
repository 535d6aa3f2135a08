package games.my.support.internal

/**
 * One HTTP check of [userId]'s count; a good answer runs [onSuccess]. The task ends once the user
 * changes.
 */
internal class TicketRefreshAction(
    private val manager: TicketManager,
    private val userId: String,
    private val onSuccess: () -> Unit
) : (CancellableTask) -> Unit {
    override fun invoke(task: CancellableTask) {
        if (manager.userId != userId) {
            task.cancel()
            return
        }
        manager.checkUnread(userId, {}) { _, _ -> if (!task.cancelled) onSuccess() }
    }
}

/**
 * After a good HTTP answer: where resets are allowed, the reconnect attempts start over and the
 * websocket is tried again in place of the polling.
 */
internal class ReconnectTimerTaskAction(private val manager: TicketManager, private val userId: String) : () -> Unit {
    override fun invoke() {
        if (manager.isTracking && manager.isPaused) {
            manager.refreshTimer?.cancel()
            manager.refreshTimer = null
            manager.retryCount.set(0)
            manager.startTracking(userId)
        }
    }
}
