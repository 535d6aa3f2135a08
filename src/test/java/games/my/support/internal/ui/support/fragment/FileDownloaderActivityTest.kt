/*
 * Runs FileDownloaderActivity under Robolectric with SDK_INT forced to API 28 and checks how it
 * asks for WRITE_EXTERNAL_STORAGE before a download. The activity decides from two inputs. One is
 * the platform's should-show-rationale answer, which each test sets on the shadow package manager.
 * The other is a boolean the activity keeps in shared preferences once its rationale has been
 * accepted. SDK_INT is captured when each test instance is built, changed in @Before and put back
 * in @After, so other tests see the real level.
 */
package games.my.support.internal.ui.support.fragment

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.provider.Settings
import games.my.support.MGSupportLocalization
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

/** Below Android 10 a download needs the storage permission first. */
@RunWith(RobolectricTestRunner::class)
class FileDownloaderActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sdk = Build.VERSION.SDK_INT

    @Before
    fun oldAndroid() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)

    @After
    fun restore() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    /**
     * Mode 0 is MODE_PRIVATE; the flag reads false until the activity has written it.
     */
    private fun rationaleShown() = app.getSharedPreferences("games.my.support_default", 0)
        .getBoolean("permission_write_external_storage_rationale", false)

    @Test
    fun theRationaleIsRememberedAndLaterLeadsToTheSettings() {
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        val intent = Intent(app, FileDownloaderActivity::class.java).putExtra(FileDownloaderActivity.EXTRA_URL, "https://s/files/5")
        val first = Robolectric.buildActivity(FileDownloaderActivity::class.java, intent).setup().get()
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Storage access", shadowOf(rationale).title)
        // Showing the dialog does not store the flag; only accepting it does.
        assertFalse(rationaleShown())
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main looper before the flag and the request are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(rationaleShown())
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(first).lastRequestedPermission.requestedPermissions.single())

        // Asked before and no rationale advised: the user turned the question off.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false)
        // Only the message, the second argument, is asserted; the reused intent still carries the
        // URL from the first launch.
        val texts = MGSupportLocalization().apply { setWritePermissionSettingsDialogParams("T", "M", "S", "C") }
        intent.putExtra(FileDownloaderActivity.EXTRA_LOCALIZATION, texts)
        val second = Robolectric.buildActivity(FileDownloaderActivity::class.java, intent).setup().get()
        val settings = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("M", shadowOf(settings).message)
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button opens this app's system details page and finishes the activity.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(second).nextStartedActivity.action)
        assertTrue(second.isFinishing)
    }

    @Test
    fun withoutARationaleTheFirstTimeItAsksStraightAway() {
        val intent = Intent(app, FileDownloaderActivity::class.java).putExtra(FileDownloaderActivity.EXTRA_URL, "https://s/files/5")
        val activity = Robolectric.buildActivity(FileDownloaderActivity::class.java, intent).setup().get()
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // -1 is PackageManager.PERMISSION_DENIED; a refusal ends the activity without setting the
        // rationale flag.
        activity.onRequestPermissionsResult(1, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
        assertTrue(activity.isFinishing)
        assertFalse(rationaleShown())
    }
}
