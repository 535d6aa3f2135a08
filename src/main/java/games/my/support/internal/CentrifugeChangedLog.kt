/*
 * Supplies the log text for an ignored connected event, naming the centrifuge client.
 */
package games.my.support.internal

internal class CentrifugeChangedLog(private val centrifuge: CentrifugeClient) : () -> String {
  override fun invoke(): String {
    return "OnCentrifugeConnected ignored for $centrifuge, cause centrifuge was change to $centrifuge"
  }
}
