package games.my.support.internal

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

internal object ThreadUtils2 {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val background = Executors.newCachedThreadPool()

    /** Runs [runnable] on the main thread when [onMainThread] is set, else on a background thread. */
    @JvmStatic
    fun execute2(onMainThread: Boolean, runnable: Runnable) {
        if (onMainThread) mainHandler.post(runnable) else background.execute(runnable)
    }

    fun runOnMainThread2(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
