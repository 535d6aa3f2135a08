package games.my.support.internal

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import games.my.support.MGException
import games.my.support.MGSupportErrors
import games.my.support.internal.ui.support.MyGamesSupportActivity

/**
 * The receiver that the support activity reports to: an error result ("error.code",
 * "error.message") becomes [onError] on the main thread.
 */
internal abstract class ErrorResultReceiver : ResultReceiver(Handler(Looper.getMainLooper())) {

    abstract fun onError(error: MGException)

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (resultCode == MyGamesSupportActivity.RESULT_ERROR) {
            val code = resultData?.getInt("error.code", MGSupportErrors.INTERNAL_ERROR.code)
            onError(MGException(code ?: MGSupportErrors.INTERNAL_ERROR.code, resultData?.getString("error.message")))
        }
    }
}
