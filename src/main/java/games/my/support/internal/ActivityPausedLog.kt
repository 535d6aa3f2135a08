/*
 * Lazily formats the paused-activity log text; nothing is built until the supplier is invoked.
 */
package games.my.support.internal

import android.app.Activity

internal class ActivityPausedLog(val activity: Activity) : () -> String {
  override fun invoke(): String {
    return "onActivityPaused: $activity"
  }
}
