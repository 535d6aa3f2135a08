package com.dalravia.utils

import android.content.pm.Signature
import android.os.Looper
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The "ads" module served by Play's split install from the local folder the manifest names (local_testing_dir). */
@RunWith(RobolectricTestRunner::class)
class AdsFeatureModuleTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val modules get() = File(app.getExternalFilesDir(null), "local_testing")

    @Before
    fun freshProcess() {
        // Static state lives as long as the process; each test is a new start of the app.
        AdsFeatureModule.sAttemptInProgress = false
        AdsFeatureModule.sFailedAttempts = 0
        AdsFeatureModule.sErrorCode = 0
        modules.mkdirs()
        // Play's split install keeps one manager a process, made at the first app start in this JVM, serving that
        // start's folder: this start gets its own, as a new process would.
        Class.forName("com.google.android.play.core.splitinstall.zzu").getDeclaredField("zza")
            .apply { isAccessible = true }.set(null, null)
        AdsFeatureModule.sManager = SplitInstallManagerFactory.create(app)
            .also { it.registerListener(AdsFeatureModule::onSessionStateUpdate) }
        // The split is signed with the app's certificate, as Play's split verification wants.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(javaClass.getResourceAsStream("/ads/app.cer")!!.readBytes()))
    }

    private fun idleUntil(ms: Long = 10_000, done: () -> Boolean) {
        val until = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun moduleWaitsWhileDownloadsAreOffThenFailsWhileMissingAndIsInstalledOnTheRetry() {
        AdsFeatureModule.setDownloadEnabled(false)
        assertEquals(AdsFeatureModule.STATE_DOWNLOAD_DISABLED, AdsFeatureModule.getState())
        Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup()
        idleUntil(1_000) { AdsFeatureModule.sFailedAttempts > 0 } // gives a wrongly started attempt time to fail
        assertEquals(0, AdsFeatureModule.sFailedAttempts)

        // Turned on while the activity is resumed: an attempt starts, and fails while Play has no such module.
        AdsFeatureModule.setDownloadEnabled(true)
        idleUntil { AdsFeatureModule.getErrorCode() != 0 }
        assertEquals(-2, AdsFeatureModule.getErrorCode()) // MODULE_UNAVAILABLE
        assertEquals(AdsFeatureModule.STATE_PENDING, AdsFeatureModule.getState())
        assertEquals(1, AdsFeatureModule.sFailedAttempts)

        // The module is served now; the retry after the first delay installs it.
        javaClass.getResourceAsStream("/ads/ads.apk")!!.use { File(modules, "ads.apk").writeBytes(it.readBytes()) }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(AdsFeatureModule.RETRY_DELAYS_MS[0]))
        idleUntil { AdsFeatureModule.getState() == AdsFeatureModule.STATE_INSTALLED }
        assertEquals(AdsFeatureModule.STATE_INSTALLED, AdsFeatureModule.getState())
    }
}
