/*
 * Tests PermissionHelper's CAMERA requests on a Robolectric FragmentActivity. It covers grant and
 * deny callbacks, the permissionResults stream, the "determined" mark saved in preferences, a
 * rationale dialog shown before the system request, the direct grant when the permission is
 * already held, a ContextWrapper and a null context, and a PermissionDialog that survives activity
 * recreation. Robolectric records permission requests but never answers them. requestAndAnswer
 * therefore reads the last recorded request and feeds the chosen result to
 * onRequestPermissionsResult itself.
 */
package com.vk.permission

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.vk.core.preference.Preference
import com.vk.permission.dialog.PermissionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {
    private val camera = arrayOf(Manifest.permission.CAMERA)
    private lateinit var activity: FragmentActivity
    /**
     * Callback calls are logged as strings, so a test can assert both which callback ran and what
     * it received.
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        // Preference is initialized before each test, ahead of any helper call, and the activity
        // is rebuilt so no request carries over.
        Preference.initialize(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /** Starts a request and answers the system dialog with [result]. */
    private fun requestAndAnswer(result: Int): Boolean {
        // Both rationale arguments are 0, and the test expects the request to reach the system
        // without a dialog first.
        val started = PermissionHelper.requestPermissionsWithRationaleId(
            activity, camera, 0, 0,
            grantCallback = { events.add("granted") },
            denyCallback = { events.add("denied $it") }
        )
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        // Checks that exactly the camera permission was requested before answering it.
        assertEquals(camera.toList(), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, camera, intArrayOf(result))
        return started
    }

    @Test
    fun grantedRequestCallsBackEmitsAndMarksDetermined() {
        val results = PermissionHelper.permissionResults.test()
        // Returns false when the request had to be passed to the system rather than granted at
        // once.
        assertFalse(requestAndAnswer(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("granted"), events)
        // One PermissionResult is emitted, equal to the activity paired with the granted
        // permission list.
        assertEquals(listOf(PermissionResult(activity, camera.toList())), results.values())
        val prefs = activity.getSharedPreferences("prefs_determine_name", 0)
        // The mark is stored under the permission's own name in the "prefs_determine_name"
        // preferences.
        assertEquals("determined", prefs.getString(Manifest.permission.CAMERA, null))
    }

    @Test
    fun deniedRequestNamesTheMissingPermissions() {
        requestAndAnswer(PackageManager.PERMISSION_DENIED)
        // The deny callback receives the list of missing permissions, which the string template
        // formats in brackets.
        assertEquals(listOf("denied [${Manifest.permission.CAMERA}]"), events)
    }

    @Test
    fun rationaleIsShownBeforeTheSystemIsAsked() {
        // A non-zero rationale string id makes a dialog appear first. The system request is
        // recorded only after its positive button is clicked.
        PermissionHelper.requestPermissionsWithRationaleId(activity, camera, android.R.string.cancel)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).lastRequestedPermission)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(camera.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun heldPermissionsGrantAtOnceAndAContextIsUnwrapped() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val results = PermissionHelper.permissionResults.test()
        val wrapped = android.content.ContextWrapper(activity)
        // The permission is already held, so the call returns true and grants at once through the
        // wrapped activity, with no request made.
        assertTrue(PermissionHelper.requestPermissionsForContext(wrapped, camera, 0, 0, { events.add("granted") }, null))
        assertEquals(listOf("granted"), events)
        // No value is emitted on permissionResults for this immediate grant.
        results.assertNoValues()
        // A null context returns false and calls neither callback.
        assertFalse(PermissionHelper.requestPermissionsForContext(null, camera, 0, 0, null, null))
    }

    @Test
    fun theRationaleSheetKeepsItsTextsWhenTheActivityIsRecreated() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        PermissionDialog.create(android.R.drawable.ic_dialog_info, "Camera", "To scan a code")
            .show(controller.get().supportFragmentManager, "rationale")
        shadowOf(Looper.getMainLooper()).idle()

        // recreate() destroys the activity and builds a new one. The fragment manager restores the
        // sheet under its tag, and the idle call lets that finish.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = controller.get().supportFragmentManager.findFragmentByTag("rationale") as PermissionDialog
        // Collects the text of every TextView in the tree, depth-first, so the check does not
        // depend on the sheet's layout.
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        assertTrue(texts(sheet.requireDialog().window!!.decorView).containsAll(listOf("Camera", "To scan a code")))
    }
}
