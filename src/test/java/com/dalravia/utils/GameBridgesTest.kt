/*
 * Exercises static helpers on a DomovoyHuaweiActivity started by start(). It covers forwarding
 * command broadcasts to the game, creating a notification channel, vibrating, reporting telemetry
 * names and hashes, and guessing whether the app runs as a clone from its files path. Forwarded
 * commands show up as "UnitySendMessage object.method(payload)" lines under the "Unity" log tag,
 * and the tests read those lines through ShadowLog.
 */
package com.dalravia.utils

import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.Intent
import android.os.Vibrator
import com.dalravia.utils.devicecommand.DeviceCommandForwarding
import com.dalravia.utils.notifications.NotificationUtilsBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/** What the game calls through the Unity player on the running activity. */
@RunWith(RobolectricTestRunner::class)
class GameBridgesTest {
    /**
     * setup() takes the activity through create, start and resume, so each helper sees a running
     * activity.
     */
    private fun start() = Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup().get()

    @Test
    fun deviceCommandsAreForwardedToTheGameUntilShutdown() {
        val activity = start()
        // The game object "Commands" and method "OnCommand" given here make up the
        // "Commands.OnCommand(payload)" part of the logged line.
        DeviceCommandForwarding.init("Commands", "OnCommand")
        // Only a sender that holds the signature permission reaches the game.
        activity.sendBroadcast(Intent(DeviceCommandForwarding.INTENT_COMMAND).putExtra("payload", "stranger"))
        // Idling the main looper delivers the broadcast before the log is read.
        shadowOf(activity.mainLooper).idle()
        assertTrue(ShadowLog.getLogsForTag("Unity").none { it.msg == "UnitySendMessage Commands.OnCommand(stranger)" })
        // Once the app holds the permission, the same kind of broadcast passes the receiver's
        // check.
        shadowOf(activity.application).grantPermissions(DeviceCommandForwarding.PERMISSION_COMMAND)
        activity.sendBroadcast(Intent(DeviceCommandForwarding.INTENT_COMMAND).putExtra("payload", "reload"))
        shadowOf(activity.mainLooper).idle()
        assertTrue(ShadowLog.getLogsForTag("Unity").any { it.msg == "UnitySendMessage Commands.OnCommand(reload)" })
        DeviceCommandForwarding.shutdown()
        // The log is cleared so that only lines from the broadcast after shutdown can count.
        ShadowLog.clear()
        activity.sendBroadcast(Intent(DeviceCommandForwarding.INTENT_COMMAND).putExtra("payload", "again"))
        shadowOf(activity.mainLooper).idle()
        // An empty Unity log shows that nothing was forwarded after shutdown.
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty())
    }

    @Test
    fun aSecondInitForwardsEachCommandOnce() {
        val activity = start()
        shadowOf(activity.application).grantPermissions(DeviceCommandForwarding.PERMISSION_COMMAND)
        DeviceCommandForwarding.init("Commands", "OnCommand")
        // A repeated init must not add a second receiver, so the command is logged exactly once.
        DeviceCommandForwarding.init("Commands", "OnCommand")
        activity.sendBroadcast(Intent(DeviceCommandForwarding.INTENT_COMMAND).putExtra("payload", "reload"))
        shadowOf(activity.mainLooper).idle()
        assertEquals(1, ShadowLog.getLogsForTag("Unity").count { it.msg == "UnitySendMessage Commands.OnCommand(reload)" })
        DeviceCommandForwarding.shutdown()
    }

    @Test
    fun notificationChannelIsCreatedWithASoundOnlyForAKnownRawResource() {
        val activity = start()
        // The last argument names a raw sound resource that does not exist, so the channel must
        // not get a custom sound.
        NotificationUtilsBridge.CreateNotificationsChannel("news", "Domovoy", "News of the village", "no_such_sound")
        val manager = activity.getSystemService(NotificationManager::class.java)
        val channel = manager.getNotificationChannel("news")
        assertEquals("Domovoy", channel.name)
        assertEquals("News of the village", channel.description)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.importance)
        assertTrue(channel.shouldVibrate())
        assertTrue(channel.canShowBadge())
        // Either no sound or the system default notification sound passes.
        assertTrue(channel.sound == null || channel.sound == android.provider.Settings.System.DEFAULT_NOTIFICATION_URI)
    }

    @Test
    fun hapticsVibrateThroughTheDeviceVibrator() {
        val activity = start()
        // The shadow Vibrator records whether a vibration runs and how long it was asked to last.
        val haptics = HapticsAndroidHelper(activity)
        assertTrue(haptics.HasVibrator())
        haptics.VibrateOneShot(40)
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        assertEquals(40L, vibrator.milliseconds)
    }

    @Test
    fun telemetryNamesTheAppAndTheLaunchActivity() {
        start()
        // The craft and launchpad names are the class names of the application and the launch
        // activity.
        assertEquals(DomovoyApp::class.java.name, AuxiliaryTelemetryHelper.getCraftName())
        assertEquals(DomovoyHuaweiActivity::class.java.name, AuxiliaryTelemetryHelper.getLaunchpadName())
        assertEquals(1, AuxiliaryTelemetryHelper.getHullPaths().size)
        assertTrue(AuxiliaryTelemetryHelper.getLegitSoHashes().contentEquals(SoWhitelist.LEGIT))
        // A known ABI name gives a fixed value, and null gives 0.
        assertEquals(1921844358L, AuxiliaryTelemetryHelper.getMetaInfo("arm64-v8a"))
        assertEquals(0L, AuxiliaryTelemetryHelper.getMetaInfo(null))
    }

    @Test
    fun appCopiesAreGuessedFromTheFilesDirPath() {
        val app = RuntimeEnvironment.getApplication()
        // The real files folder of the test app is not taken for a clone.
        assertFalse(AppCloneDetector.isAppLikelyCloned(app))
        val cloned = object : ContextWrapper(app) {
            override fun getFilesDir() = File("/data/user/0/com.parallel.space/files")
        }
        // A files path under another package's data folder is taken for a clone.
        assertTrue(AppCloneDetector.isAppLikelyCloned(cloned))
        val broken = object : ContextWrapper(app) {
            override fun getFilesDir(): File = throw IllegalStateException()
        }
        // A getFilesDir that throws yields false instead of an exception.
        assertFalse(AppCloneDetector.isAppLikelyCloned(broken))
    }
}
