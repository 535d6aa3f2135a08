/*
 * On error, marks the owner's widget closed and refreshes its user tickets before any consumer
 * hears of it. The consumer is optional: when it is null only the owner is updated, otherwise the
 * error is handed to it through the main-thread helper.
 */
package games.my.support.internal

import games.my.support.MGException
import games.my.support.function.Consumer

/**
 * Handles the error that closed the support widget.
 */
internal class ErrorReporter(
    private val owner: MGSupportImpl,
    private val consumer: Consumer<MGException>?
) : ErrorResultReceiver() {
  override fun onError(error: MGException) {
    Logger2.log("Core") { "#show, closed: $error" }
    val control = owner
    control.widgetOpen = false
    control.refreshUserTickets()
    if (consumer != null) {
      ThreadUtils2.runOnMainThread2 { notifyConsumer(consumer, error) }
    }
  }

  private companion object {

    fun notifyConsumer(target: Consumer<MGException>, e: MGException) {
      target.accept(e)
    }
  }
}
