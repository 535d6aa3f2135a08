/*
 * Supplies a channel-error log text with only the throwable's message, so a null message prints as
 * null.
 */
package games.my.support.internal

internal class ChannelErrorLog(private val throwable: Throwable, private val centrifuge: CentrifugeClient) : () -> String {
  override fun invoke(): String {
    return "Channel received error: ${throwable.message} for $centrifuge"
  }
}
