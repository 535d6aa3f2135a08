/*
 * Supplies log text for a connect ignored after a user change; userId is read at invoke time.
 */
package games.my.support.internal

internal class UserChangedLog(private val connection: TicketManager, private val clientId: String) : () -> String {
  override fun invoke(): String {
    return "OnCentrifugeConnected ignored for $clientId, cause user was changed to ${connection.userId}"
  }
}
