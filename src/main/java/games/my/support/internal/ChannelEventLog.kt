/*
 * Supplies a log text showing the channel event's string form, built only on invoke.
 */
package games.my.support.internal

internal class ChannelEventLog(private val event: CentrifugeEvent) : () -> String {
  override fun invoke(): String {
    return "Channel event: $event"
  }
}
