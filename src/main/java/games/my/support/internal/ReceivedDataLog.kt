/*
 * Shared constant log supplier noting that new websocket data arrived.
 */
package games.my.support.internal

internal object ReceivedDataLog : () -> String {
  override fun invoke(): String {
    return "Received new data from websocket"
  }
}
