/*
 * Fixed log text marking that the delayed reconnect task has started.
 */
package games.my.support.internal

internal object DelayedTaskStartedMessage : () -> String {
    override fun invoke(): String {
        return "ReconnectCentrifugeWithDelay: started delayed task"
    }
}
