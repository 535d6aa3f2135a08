/*
 * Supplies the connected-event log text, naming the centrifuge client and the client string.
 */
package games.my.support.internal

internal class CentrifugeConnectedLog(private val centrifuge: CentrifugeClient, private val client: String) : () -> String {
  override fun invoke(): String {
    return "OnCentrifugeConnected on $centrifuge with client: $client"
  }
}
