// Stand-in for OK Tracer's non-fatal crash report call (ru.ok.tracer). It sends nothing anywhere:
// each report goes to the log under the reporting library's name and is kept in `reports`.
package ru.ok.tracer.lite.crash.report

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import ru.ok.tracer.lite.TracerLite

public object TracerCrashReportLite {

    /** The reports made since the process started: the library's package and the throwable. */
    public val reports: MutableList<Pair<String, Throwable>> = CopyOnWriteArrayList()

    /** Reports a non-fatal throwable for the given library. */
    @JvmStatic
    public fun j(tracer: TracerLite, throwable: Throwable) {
        reports.add(tracer.libraryPackageName to throwable)
        Log.e("TracerLite", "Non-fatal in ${tracer.libraryPackageName}", throwable)
    }
}
