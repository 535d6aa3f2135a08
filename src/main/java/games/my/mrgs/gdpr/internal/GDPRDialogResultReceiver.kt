/*
 * Turns ResultReceiver callbacks, delivered on the main looper, into a two-flag dialog result for
 * subclasses.
 */
package games.my.mrgs.gdpr.internal

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver

internal abstract class GDPRDialogResultReceiver : ResultReceiver(Handler(Looper.getMainLooper())) {

    override fun onReceiveResult(resultCode: Int, bundle: Bundle?) {
        // Only RESULT_OK counts as accepted; a null bundle or missing key means no advertising
        // consent.
        onDialogResult(
            resultCode == Activity.RESULT_OK,
            bundle?.getBoolean("ADVERTISING_ACCEPT_RESULT") ?: false
        )
    }
    abstract fun onDialogResult(isAccepted: Boolean, withAdvertising: Boolean)
}
