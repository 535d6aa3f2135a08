/*
 * Shared constant log supplier for channel events that arrive without a payload.
 */
package games.my.support.internal

internal object NoPayloadLog : () -> String {
  override fun invoke(): String {
    return "Channel event doesn't have payload"
  }
}
