package games.my.support.internal

import java.util.TimerTask

/**
 * Timer task that can be cancelled and logs failures of its action.
 *
 * @property task action to run; receives this task.
 */
internal class CancellableTask(private val task: CancellableTask.() -> Unit) : TimerTask() {
    /**
     * Volatile so an action on the timer thread sees a cancel made from another thread.
     */
    @Volatile
    var cancelled: Boolean = false
        private set

    override fun cancel(): Boolean {
        cancelled = true
        return super.cancel()
    }

    /**
     * An exception escaping a TimerTask ends the java.util.Timer thread, so every failure is
     * caught and logged.
     */
    override fun run() {
        try {
            task.invoke(this)
        } catch (t: Throwable) {
            logError("SimpleTask", t, RunFailedMessage)
        }
    }
}
