/*
 * Checks AnrDetector.getAnrsSince against exit records added to the shadow ActivityManager. With
 * no current Unity activity it returns nothing. Otherwise it keeps the ANR exits after the given
 * time and marks whether each one came after the package's last update. Each result also carries
 * the record's description and process state summary, and a subject taken from its trace when
 * there is one.
 */
package com.jalromex.anr

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import com.dalravia.utils.DomovoyHuaweiActivity
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

@RunWith(RobolectricTestRunner::class)
class AnrDetectorTest {
    @Test
    fun anrsSinceATimeComeFromTheExitRecords() {
        UnityPlayer.currentActivity = null
        assertEquals(0, AnrDetector.getAnrsSince(0).size)

        val activity = Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup().get()
        val updated = activity.packageManager.getPackageInfo(activity.packageName, 0).lastUpdateTime
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Adds one exit record whose description names its time, with a fixed process state
        // summary and an optional trace.
        fun exit(reason: Int, time: Long, trace: String? = null) = shadowOf(am).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setReason(reason).setTimestamp(time).setDescription("at $time")
                .setProcessStateSummary("level 3".toByteArray())
                .setTraceInputStream(trace?.byteInputStream()).build())
        exit(ApplicationExitInfo.REASON_ANR, updated - 10)
        exit(ApplicationExitInfo.REASON_CRASH, updated + 20)
        exit(ApplicationExitInfo.REASON_ANR, updated + 30, "----- pid 1 -----\nCmd line: game\nSubject: Input dispatching timed out\n")
        exit(ApplicationExitInfo.REASON_ANR, updated - 50)

        // With the cutoff at updated - 20, the crash drops out by its reason and the ANR at
        // updated - 50 by its time, which leaves updated - 10 and updated + 30.
        val anrs = AnrDetector.getAnrsSince(updated - 20).sortedBy { it.timestamp }
        assertEquals(listOf(updated - 10, updated + 30), anrs.map { it.timestamp })
        // updated - 10 comes before lastUpdateTime, so it counts as coming from an earlier build.
        assertFalse(anrs[0].isFromCurrentBuild)
        assertTrue(anrs[1].isFromCurrentBuild)
        // The subject comes from the trace's "Subject:" line, and the record without a trace has
        // none.
        assertEquals("Input dispatching timed out", anrs[1].traceSubject)
        assertEquals(null, anrs[0].traceSubject)
        assertEquals("level 3", anrs[1].processStateSummary)
        assertEquals("at ${updated + 30}", anrs[1].description)
    }
}
