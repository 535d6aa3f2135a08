/*
 * Supplies log text for an exception thrown by a listener, using only its message.
 */
package games.my.support.internal

internal class ListenerErrorLog(private val throwable: Throwable) : () -> String {
  override fun invoke(): String {
    return "listener#onDataReceived thrown exception: ${throwable.message}"
  }
}
