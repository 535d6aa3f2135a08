/*
 * Checks that the three ANR timeouts given to UnityANRTimeoutHelper land in the matching
 * SynchronizationTimeout entries of the Unity player, and that LogcatDump logs a stack trace only
 * while it is enabled.
 */
package com.dalravia.utils

import com.unity3d.player.UnityPlayerForActivityOrService.SynchronizationTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GameTimingsTest {
    @Test
    fun anrTimeoutsReachTheUnityPlayerEachInItsOwnSlot() {
        UnityANRTimeoutHelper.SetUnityTimeout(1000, 2000, 3000)
        // Reads each entry's private timeoutMs field by reflection and maps each entry to its
        // value.
        val timeouts = SynchronizationTimeout.values().associateWith {
            SynchronizationTimeout::class.java.getDeclaredField("timeoutMs").apply { isAccessible = true }.getInt(it)
        }
        assertEquals(mapOf(SynchronizationTimeout.Pause to 1000, SynchronizationTimeout.SurfaceDetach to 2000,
            SynchronizationTimeout.Destroy to 3000), timeouts)
    }

    @Test
    fun stackTracesAreLoggedOnlyWhileEnabled() {
        LogcatDump.printStackTrace("Activity.finish() called")
        // The entry carries a throwable, which is what makes it a logged stack trace.
        assertNotNull(ShadowLog.getLogsForTag("LogcatDump").single { it.msg == "Activity.finish() called" }.throwable)
        LogcatDump.printStackTraceEnabled = false
        LogcatDump.printStackTrace("again")
        // The switch is turned back on for later tests, and the single entry shows that "again"
        // was not logged.
        LogcatDump.printStackTraceEnabled = true
        assertEquals(1, ShadowLog.getLogsForTag("LogcatDump").size)
    }
}
