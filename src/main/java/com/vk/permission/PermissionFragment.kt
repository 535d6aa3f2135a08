/*
 * startPermissionRequest keeps the request and asks the system for allPermissions, going through a
 * rationale dialog first when text is given. The answer goes through finish. Only
 * requiredPermissions decide between grantCallback and denyCallback. When the system will no
 * longer ask, a dialog can also send the user to the app's settings. The theme sits in arguments,
 * so it survives recreation, but the request field does not.
 */
package com.vk.permission

import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A headless fragment that asks the system for permissions, after a rationale dialog when one is given.
 */
class PermissionFragment : Fragment() {
    /**
     * The request is non-null only from start until finish, which clears it first so that a second
     * answer is ignored.
     */
    private var request: PermissionRequestArgs? = null

    private val themeId: Int
        get() = arguments?.getInt(ARG_THEME, 0) ?: 0

    fun startPermissionRequest(args: PermissionRequestArgs, rationaleText: String) {
        request = args
        if (rationaleText.isEmpty()) {
            requestPermissions(args.allPermissions, REQUEST_CODE)
            return
        }
        // Cancel counts as the system never being asked, so every required permission is denied
        // and no settings dialog follows. setCancelable(false) forces a choice.
        dialogBuilder()
            .setMessage(rationaleText)
            .setPositiveButton(R.string.vk_permissions_ok) { _, _ -> requestPermissions(args.allPermissions, REQUEST_CODE) }
            .setNegativeButton(R.string.vk_permissions_cancel) { _, _ -> finish(args, emptyList(), askedSystem = false) }
            .setCancelable(false)
            .show()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An answer with no pending request, such as one reaching a recreated instance, is
        // dropped.
        val args = request ?: return
        if (requestCode != REQUEST_CODE) return
        // For example, permissions [CAMERA, RECORD_AUDIO] with grantResults [GRANTED, DENIED] give
        // [CAMERA]. getOrNull treats a missing result as not granted, which covers the empty array
        // of a cancelled request.
        val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
        finish(args, granted, askedSystem = true)
    }

    /**
     * Grants when every required permission is granted; else denies with the missing ones and, where
     * the system won't ask again, offers the app's settings.
     */
    private fun finish(args: PermissionRequestArgs, granted: List<String>, askedSystem: Boolean) {
        request = null
        // For example, required [CAMERA], all [CAMERA, LOCATION] and granted [CAMERA] call
        // grantCallback([CAMERA]) even though LOCATION was refused.
        val denied = args.requiredPermissions.filter { it !in granted }
        if (denied.isEmpty()) {
            args.grantCallback(granted)
            return
        }
        args.denyCallback(denied)
        // After a system denial, no permission needing a rationale means the system will not ask
        // again. A rationaleSettingsResId of 0 turns the settings dialog off.
        if (askedSystem && args.rationaleSettingsResId != 0 && denied.none { shouldShowRequestPermissionRationale(it) }) {
            dialogBuilder()
                .setMessage(args.rationaleSettingsResId)
                .setPositiveButton(R.string.vk_permissions_settings) { _, _ ->
                    PermissionHelper.openAppSettings(this, requireContext(), SETTINGS_REQUEST_CODE)
                }
                .setNegativeButton(R.string.vk_permissions_cancel, null)
                .show()
        }
    }

    private fun dialogBuilder() =
        if (themeId != 0) AlertDialog.Builder(requireContext(), themeId) else AlertDialog.Builder(requireContext(), R.style.VkAlertDialogTheme)

    companion object {
        private const val TAG = "PermissionFragmentTag"
        private const val ARG_THEME = "theme"
        private const val REQUEST_CODE = 1001
        private const val SETTINGS_REQUEST_CODE = 1002

        // Returns null when no fragment has TAG or when the tagged fragment is of another type.
        fun findFragment(activity: FragmentActivity): PermissionFragment? =
            activity.supportFragmentManager.findFragmentByTag(TAG) as? PermissionFragment

        fun newInstance(customTheme: Int?) = PermissionFragment().apply {
            arguments = bundleOf(ARG_THEME to (customTheme ?: 0))
        }
    }
}
