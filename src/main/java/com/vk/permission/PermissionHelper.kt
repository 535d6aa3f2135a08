/*
 * Runs runtime permission requests and holds the fixed permission sets used by callers. The
 * context-based and resource-id-based request methods narrow their input down to
 * requestPermissionsWithRationale. With an activity present, that method either reports success at
 * once when every permission is already held, or hands a PermissionRequestArgs to a
 * PermissionFragment attached to the activity. Outcomes coming back from that fragment are
 * published on permissionResults, passed to the caller's callbacks and recorded through
 * saveDeterminedPermissions. requestFragmentPermissions is a separate path that works through
 * request codes, EasyPermissions and a rationale dialog.
 */
package com.vk.permission

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vk.core.preference.Preference
import com.vk.core.util.AndroidVersion
import io.reactivex.rxjava3.subjects.PublishSubject
import pub.devrel.easypermissions.EasyPermissions

object PermissionHelper {


    /** Subject for permission events */
    @JvmStatic
    val permissionResults: PublishSubject<PermissionResult> = PublishSubject.create<PermissionResult>()

    /**
     * Reuses a PermissionFragment already attached to the activity and runs the callback
     * synchronously. Otherwise the attach is posted to the main looper, so the request starts only
     * after the calling method has returned false.
     */
    private fun showPermissionFragment(customTheme: Int?, activity: FragmentActivity, callback: (PermissionFragment) -> Unit) {
        val receivedFragment = PermissionFragment.findFragment(activity)
        if (receivedFragment != null) {
            callback(receivedFragment)
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                addPermissionFragment(customTheme, activity, callback)
            }
        }
    }

    private fun addPermissionFragment(customTheme: Int?, activity: FragmentActivity, callback: (PermissionFragment) -> Unit) {
        val createdFragment = PermissionFragment.newInstance(customTheme)
        // commitNowAllowingStateLoss attaches the fragment before the callback runs, so
        // startPermissionRequest sees an added fragment even after state was saved.
        activity.supportFragmentManager.beginTransaction()
            .add(createdFragment, "PermissionFragmentTag")
            .commitNowAllowingStateLoss()
        try {
            callback(createdFragment)
        } catch (th: Throwable) {}
    }

    fun hasPermissions(context: Context, permissions: Array<out String>) =
        EasyPermissions.hasPermissions(context, *permissions)

    fun requestPermissionsForContext(
        host: Context?,
        permissions: Array<out String>,
        rationaleResId: Int,
        rationaleSettingsResId: Int,
        grantCallback: (() -> Unit)?,
        denyCallback: ((List<String>) -> Unit)?
    ): Boolean {
        // Stays null when host is null or unwrapping never reaches a FragmentActivity, which makes
        // the downstream call return false without requesting anything.
        var activityWrapped: FragmentActivity? = null
        if (host != null) {
            var baseContext: Context = host
            // Разворачиваем обёртки контекста, пока не найдём FragmentActivity
            while (baseContext !is FragmentActivity && baseContext is ContextWrapper) {
                // Walks down the ContextWrapper chain; the loop ends at the first FragmentActivity
                // or at the first context that is not a wrapper.
                baseContext = (baseContext as ContextWrapper).baseContext
            }
            activityWrapped = baseContext as? FragmentActivity
        }
        return requestPermissionsWithRationaleId(
            activityWrapped,
            permissions,
            rationaleResId,
            rationaleSettingsResId,
            grantCallback,
            denyCallback
        )
    }

    fun requestPermissionsWithRationaleId(
        host: FragmentActivity?,
        permissions: Array<out String>,
        rationaleResId: Int,
        rationaleSettingsResId: Int = 0,
        grantCallback: (() -> Unit)? = null,
        denyCallback: ((List<String>) -> Unit)? = null,
        customTheme: Int? = null
    ): Boolean {
        // Resource id 0 or -1 means no rationale, and so does a null host; in every such case the
        // text becomes "".
        val rationale = host?.let { activity ->
            when (rationaleResId) {
                0, -1 -> null
                else -> activity.resources.getString(rationaleResId)
            }
        } ?: ""

        return requestPermissionsWithRationale(
            host,
            permissions,
            permissions,
            rationale,
            rationaleSettingsResId,
            grantCallback,
            denyCallback,
            customTheme
        )
    }

    fun requestPermissionsWithRationale(
        host: FragmentActivity?,
        requiredPermissions: Array<out String>,
        allPermissions: Array<out String>,
        rationaleText: String,
        rationaleSettingsResId: Int = 0,
        grantCallback: (() -> Unit)? = null,
        denyCallback: ((List<String>) -> Unit)? = null,
        customTheme: Int? = null
    ): Boolean {
        //Если передан null в место host, самое время возвращать false
        if (host == null) return false
        // Wraps the caller's grant callback so that each fragment result is also published and the
        // whole allPermissions set is marked as determined.
        val internalGrantCallback: (List<String>) -> Unit = { grantedPermissions ->
            permissionResults.onNext(PermissionResult(host, grantedPermissions))
            grantCallback?.invoke()
            saveDeterminedPermissions(allPermissions)
        }

        // Same wrapping for denial: the caller receives the denied list, and allPermissions is
        // still marked as determined.
        val internalDenyCallback: (List<String>) -> Unit = { deniedPermissions ->
            permissionResults.onNext(PermissionResult(host, requiredPermissions.toList()))
            denyCallback?.invoke(deniedPermissions)
            saveDeterminedPermissions(allPermissions)
        }

        // Checks allPermissions rather than requiredPermissions, so one missing optional
        // permission is enough to open the request flow.
        return if (hasPermissions(host, allPermissions)) {
            grantCallback?.invoke()
            saveDeterminedPermissions(allPermissions)
            true
        } else {
            showPermissionFragment(customTheme, host) {
                it.startPermissionRequest(
                    PermissionRequestArgs(
                        requiredPermissions,
                        allPermissions,
                        internalGrantCallback,
                        internalDenyCallback,
                        rationaleSettingsResId
                    ),
                    rationaleText
                )
            }
            // False here means only that the flow has started; the result arrives later through
            // the callbacks.
            false
        }
    }

    fun requestPermissionsWithoutRationale(
        host: Context?,
        permissions: Array<out String>,
        rationaleSettingsResId: Int = 0,
        grantCallback: (() -> Unit)? = null,
        denyCallback: ((List<String>) -> Unit)? = null
    ): Boolean {
        // Passing -1 makes requestPermissionsWithRationaleId resolve the rationale to "".
        return requestPermissionsForContext(
            host,
            permissions,
            -1, // NO_RATIONALE
            rationaleSettingsResId,
            grantCallback,
            denyCallback
        )
    }

    @SuppressLint("RestrictedApi")
    fun requestFragmentPermissions(
        host: Fragment,
        requestCode: Int,
        permissions: Array<out String>,
        rationaleText: String,
        themeId: Int? = null
    ): RationaleDialog? {
        // An empty rationale skips the dialog. The system request is issued only when isAtLeastM()
        // holds; otherwise nothing is requested, and both branches return null.
        return if (rationaleText.isEmpty()) {
            if (AndroidVersion.isAtLeastM()) {
                host.requestPermissions(permissions, requestCode)
            }
            null
        } else {
            if (EasyPermissions.hasPermissions(host.requireContext(), *permissions)) {
                // Builds a result in which every entry is granted, one per permission; for two
                // permissions this is [PERMISSION_GRANTED, PERMISSION_GRANTED]. Feeding it through
                // EasyPermissions delivers a normal granted result to the host.
                val noPermissionResult = IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED }
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, noPermissionResult, host)
                saveDeterminedPermissions(permissions)
                null
            } else {
                val res = host.resources
                // Shows the rationale dialog in the host's child fragment manager and returns
                // whatever show returns; the request code and permissions travel in the args.
                GdprRationaleDialogFragmentCompat.show(
                    host.childFragmentManager, RationaleDialogArgs(
                        rationale = rationaleText,
                        okBtn = res.getString(R.string.vk_permissions_ok),
                        cancelBtn = res.getString(R.string.vk_permissions_cancel),
                        requestCode = requestCode,
                        permissions = permissions,
                        themeId = themeId
                    )
                )
            }
        }
    }

    fun isAnyPermissionDenied(host: Context, permissions: Array<out String>): Boolean {
        // Checks permissions one at a time and returns true at the first one missing; an empty
        // array returns false.
        for (permission in permissions) {
            if (!EasyPermissions.hasPermissions(host, permission)) return true
        }
        return false
    }

    fun openAppSettings(fragment: Fragment, context: Context, requestCode: Int) {
        // Opens the system details page for this package. The result comes back to the fragment's
        // onActivityResult under requestCode.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Отмечает в настройках, что состояние переданных пермишенов определено.
     * */
    fun saveDeterminedPermissions(permissions: Array<out String>) {
        // Stores the string "determined" for each permission, keyed by the permission name under
        // "prefs_determine_name". Repeated names simply overwrite, and an empty array writes
        // nothing.
        for (p in permissions) {
            Preference.putString("prefs_determine_name", p, "determined")
        }
    }

    /**
     * These getters return the same array instances every time. The arrays are built once, when
     * the object is initialised, so their contents follow the API level checks made at that
     * moment.
     */
    fun getStoragePermissions() = storagePermissions

    fun getCameraStoragePermissions() = cameraStoragePermissions

    fun getLocationPermissions() = locationPermissions

    fun getCoarseLocationPermissions() = coarseLocationPermissions

    fun getContactsReadPermissions() = contactsReadPermissions

    fun getCameraPermissions() = cameraPermissions

    fun getCameraOnlyPermissions() = cameraOnlyPermissions

    private val notificationPermissions: Array<String> = arrayOf(Manifest.permission.POST_NOTIFICATIONS)

    /**
     * When isAtLeastTiramisu() holds this is [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO]; otherwise it
     * is [READ_EXTERNAL_STORAGE].
     */
    private val mediaStoragePermissions: Array<String> = if (AndroidVersion.isAtLeastTiramisu()) {
        arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
        )
    } else {
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * Object properties initialise top to bottom, so mediaStoragePermissions must stay above this
     * line. Example: when isAtLeastQ() is false the result is [READ_EXTERNAL_STORAGE,
     * WRITE_EXTERNAL_STORAGE].
     */
    private val storagePermissions: Array<String> = if (AndroidVersion.isAtLeastQ()) {
        mediaStoragePermissions
    } else {
        mediaStoragePermissions.plus(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private val coarseLocationPermissions: Array<String> = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * Order is [ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION].
     */
    private val locationPermissions = coarseLocationPermissions.plus(Manifest.permission.ACCESS_FINE_LOCATION)
    private val cameraAudioPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    /**
     * Concatenation gives [CAMERA, RECORD_AUDIO, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION].
     */
    private val cameraAudioLocationPermissions = cameraAudioPermissions.plus(locationPermissions)
    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    private val bluetoothConnectPermissions: Array<String> = arrayOf(Manifest.permission.BLUETOOTH_CONNECT)
    private val audioPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)

    private val audioStoragePermissions: Array<String> = if (AndroidVersion.isAtLeastQ()) {
        arrayOf(Manifest.permission.RECORD_AUDIO)
    } else {
        arrayOf(Manifest.permission.RECORD_AUDIO).plus(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Empty when isAtLeastQ() holds; otherwise it holds only WRITE_EXTERNAL_STORAGE.
     */
    private val writeStoragePermissions: Array<String> = if (AndroidVersion.isAtLeastQ()) {
        emptyArray()
    } else {
        emptyArray<String>().plus(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private val mediaLocationPermissions = arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION)
    private val storageMediaLocationPermissions = storagePermissions.plus(mediaLocationPermissions)
    /**
     * Appends CAMERA to whichever storage set was chosen above. For example, when isAtLeastQ() is
     * false it is [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA].
     */
    private val cameraStoragePermissions = storagePermissions.plus(Manifest.permission.CAMERA)
    private val contactsReadPermissions = arrayOf(Manifest.permission.READ_CONTACTS)

    private val audioCameraStoragePermissions: Array<String> = if (AndroidVersion.isAtLeastQ()) {
        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    } else {
        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            .plus(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private val audioCameraPermissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    /**
     * Gives [RECORD_AUDIO, CAMERA, BLUETOOTH_CONNECT].
     */
    private val audioCameraBluetoothPermissions = audioCameraPermissions.plus(bluetoothConnectPermissions)
    private val calendarPermissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    private val legacyWriteStoragePermissions: Array<String> = if (AndroidVersion.isAtLeastQ()) {
        emptyArray()
    } else {
        emptyArray<String>().plus(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private val contactsPermissions = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

    private val cameraOnlyPermissions = arrayOf(Manifest.permission.CAMERA)
}
