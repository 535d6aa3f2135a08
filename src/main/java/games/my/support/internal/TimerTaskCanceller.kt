/*
 * Cancels the given timer task as a function value, discarding cancel's boolean result.
 */
package games.my.support.internal

import java.util.TimerTask

internal object TimerTaskCanceller: (TimerTask) -> Unit {
  override fun invoke(timer: TimerTask) {
    timer.cancel()
  }
}
