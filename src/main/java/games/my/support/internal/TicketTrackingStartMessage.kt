/*
 * Log text naming the user whose ticket tracking starts.
 */
package games.my.support.internal

internal class TicketTrackingStartMessage(private val userId: String) : () -> String {
    override fun invoke(): String {
        return "Start tickets tracking for user: $userId"
    }
}
