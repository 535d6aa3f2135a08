/*
 * Checks ApkInstallerBridge on files whose package info the shadow package manager is told to
 * report. It covers inspecting an update, handing it to the system installer through a
 * FileProvider URI, returning failures as strings instead of throwing, measuring free space and
 * opening the unknown-sources settings. inspectApk answers "code:version", where the tests show 0
 * for a fitting update, 1 for an unreadable file, 2 for another package and 3 for another signer.
 */
package com.jalromex.apkupdater

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.provider.Settings
import com.dalravia.utils.DomovoyHuaweiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApkInstallerBridgeTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** A downloaded update as the package manager reads it: its package, version and signer. */
    private fun download(name: String, packageName: String, version: Long, signer: String): File {
        // The bytes are not an APK; the package manager reports one only because archive info is
        // registered for this path.
        val file = File(context.filesDir, name).apply { writeText("apk") }
        shadowOf(context.packageManager).setPackageArchiveInfo(file.path, PackageInfo().also {
            it.packageName = packageName
            it.longVersionCode = version
            it.signatures = arrayOf(Signature(signer))
        })
        return file
    }

    private fun signOwnPackage(signer: String) {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).also {
            // signingInfo is cleared so that the signatures array set next is what describes the
            // app's signer.
            it.signingInfo = null
            it.signatures = arrayOf(Signature(signer))
        }
    }

    @Test
    fun installHandsTheUpdateToTheSystemInstaller() {
        val activity = Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup().get()
        signOwnPackage("0a0b")
        val apk = download("update.apk", activity.packageName, 2, "0a0b")
        assertTrue(ApkInstallerBridge.isInstallPermissionDeclared(activity))
        // The installed version is 1 in this setup, so version 2 counts as an update.
        assertEquals(1L, ApkInstallerBridge.getInstalledVersionCode(activity))
        assertEquals("0:2", ApkInstallerBridge.inspectApk(activity, apk.path))

        // An empty string means the install intent was started.
        assertEquals("", ApkInstallerBridge.install(activity, apk.path))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The authority and root name come from the provider declared for the app, and the file
        // keeps its name.
        assertEquals("content://com.dalravia.utils.apkupdater.fileprovider/apk_updater_files/update.apk", intent.dataString)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // FileProvider keeps its roots for the process, so the file outside them is tried in this test
        val outside = File(activity.cacheDir, "update.apk").apply { writeText("x") }
        // A file under cacheDir lies outside the provider's roots, so the bridge returns a message
        // instead of starting an install.
        assertTrue(ApkInstallerBridge.install(activity, outside.path)
            .startsWith("FileProvider com.dalravia.utils.apkupdater.fileprovider declared, file "))
    }

    @Test
    fun inspectionRejectsOtherPackagesAndSigners() {
        signOwnPackage("0a0b")
        assertEquals("2:5", ApkInstallerBridge.inspectApk(context, download("a.apk", "org.other.game", 5, "0a0b").path))
        assertEquals("3:2", ApkInstallerBridge.inspectApk(context, download("b.apk", context.packageName, 2, "0c0d").path))
    }

    @Test
    fun failuresAreReportedNotThrown() {
        val activity = Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup().get()
        val junk = File(activity.filesDir, "junk.apk").apply { writeText("not an archive") }
        // A file the package manager cannot read as an archive gives code 1 and version 0.
        assertEquals("1:0", ApkInstallerBridge.inspectApk(activity, junk.path))

        val missing = File(activity.filesDir, "none.apk").path
        assertEquals("no file $missing", ApkInstallerBridge.install(activity, missing))
    }

    @Test
    fun freeSpaceIsMeasuredOnTheNearestExistingFolder() {
        val dir = context.filesDir
        // The updates folder does not exist, so space is read from filesDir, the nearest folder
        // that does; the 64 MiB margin (64 shl 20) allows for free space changing between the two
        // reads.
        val free = ApkInstallerBridge.getAvailableBytes(File(dir, "updates/next.apk").path)
        assertTrue(free > 0 && Math.abs(free - dir.usableSpace) < (64 shl 20))
        // A relative path whose folders do not exist gives -1.
        assertEquals(-1L, ApkInstallerBridge.getAvailableBytes("no-such-folder/next.apk"))
    }

    @Test
    fun installPermissionSettingsOpenForThisApp() {
        val activity = Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup().get()
        assertTrue(ApkInstallerBridge.openInstallPermissionSettings(activity))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        // The package: URI makes the settings screen open at this app's entry.
        assertEquals("package:" + activity.packageName, intent.dataString)
    }
}
