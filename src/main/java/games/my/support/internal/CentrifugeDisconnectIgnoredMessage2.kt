/*
 * Supplies, when invoked, log text saying a disconnect of client was ignored because newCentrifuge
 * now has another websocket.
 */
package games.my.support.internal

internal class CentrifugeDisconnectIgnoredMessage2(
    private val client : CentrifugeClient,
    private val newCentrifuge : TicketManager
) : Producer<String> {
    override fun invoke(): String {
        return "OnCentrifugeDisconnected ignored for $client, cause centrifuge was change to ${newCentrifuge.websocket}"
    }
}
