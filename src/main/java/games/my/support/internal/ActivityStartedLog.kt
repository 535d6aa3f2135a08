/*
 * Supplies a log line labelled onApplicationStarted; a null activity prints as null.
 */
package games.my.support.internal

import android.app.Activity

internal class ActivityStartedLog(val activity: Activity?) : () -> String {
  override fun invoke(): String {
    return "onApplicationStarted: $activity"
  }
}
