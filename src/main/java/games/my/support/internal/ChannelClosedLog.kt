/*
 * Supplies a channel-closed log text that reports the handler's errorOccurred value alongside the
 * centrifuge client.
 */
package games.my.support.internal

internal class ChannelClosedLog(private val centrifuge: CentrifugeClient, private val error: UnreadCountEventHandler) : () -> String {
  override fun invoke(): String {
    return "Channel closed for $centrifuge with error: ${error.errorOccurred}"
  }
}
