package com.vk.superapp.perf.time

import android.app.Application
import android.os.SystemClock
import com.vk.superapp.core.utils.WebLogger

/**
 * Times the kit's start: begin when it starts, end when it is done; the time is logged.
 */
object SuperAppKitPerformanceRouter {

    class TimeTracker internal constructor() {
        @Volatile
        private var startMs = -1L

        @Volatile
        var lastDurationMs = -1L
            private set

        fun begin() {
            startMs = SystemClock.elapsedRealtime()
        }

        fun end(app: Application) {
            check(startMs >= 0) { "The init time tracker was not begun" }
            lastDurationMs = SystemClock.elapsedRealtime() - startMs
            startMs = -1L
            WebLogger.logDebug("${app.packageName}: SuperappKit init took $lastDurationMs ms")
        }
    }

    private val initTracker = TimeTracker()

    fun initTimeTracker(): TimeTracker = initTracker
}
