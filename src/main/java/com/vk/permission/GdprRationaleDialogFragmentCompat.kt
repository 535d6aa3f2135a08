/*
 * show copies RationaleDialogArgs into the fragment's arguments Bundle and shows the dialog under
 * TAG. onCreateDialog rebuilds everything from that Bundle, so a recreated dialog shows the same
 * text. OK calls the deprecated requestPermissions on the parent fragment, so the system's answer
 * reaches that parent's onRequestPermissionsResult with the given request code.
 * requireParentFragment throws IllegalStateException unless the dialog was shown through a
 * fragment's child FragmentManager.
 */
package com.vk.permission

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * What the rationale dialog of [PermissionHelper.requestFragmentPermissions] shows and asks for.
 */
class RationaleDialogArgs(
    val rationale: String,
    val okBtn: String,
    val cancelBtn: String,
    val requestCode: Int,
    val permissions: Array<out String>,
    val themeId: Int?
)

/**
 * A dialog that explains why permissions are needed before the system asks for them.
 */
abstract class RationaleDialog : DialogFragment()

/**
 * The rationale dialog of a fragment: OK asks the system for the permissions on behalf of the fragment
 * that showed it, Cancel asks nothing.
 */
class GdprRationaleDialogFragmentCompat : RationaleDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val themeId = args.getInt(ARG_THEME)
        val context = requireContext()
        // show stores a null themeId as 0, and 0 picks VkAlertDialogTheme.
        val builder = if (themeId != 0) AlertDialog.Builder(context, themeId) else AlertDialog.Builder(context, R.style.VkAlertDialogTheme)
        return builder
            .setMessage(args.getString(ARG_RATIONALE))
            .setPositiveButton(args.getString(ARG_OK)) { _, _ ->
                @Suppress("DEPRECATION")
                requireParentFragment().requestPermissions(args.getStringArray(ARG_PERMISSIONS)!!, args.getInt(ARG_REQUEST_CODE))
            }
            .setNegativeButton(args.getString(ARG_CANCEL), null)
            .create()
    }

    companion object {
        private const val TAG = "GdprRationaleDialogFragmentCompat"
        private const val ARG_RATIONALE = "rationale"
        private const val ARG_OK = "ok"
        private const val ARG_CANCEL = "cancel"
        private const val ARG_REQUEST_CODE = "request_code"
        private const val ARG_PERMISSIONS = "permissions"
        private const val ARG_THEME = "theme"

        fun show(fragmentManager: FragmentManager, args: RationaleDialogArgs): RationaleDialog =
            GdprRationaleDialogFragmentCompat().apply {
                // The permissions are copied into a new Array<String>, which getStringArray reads
                // back when OK is pressed.
                arguments = bundleOf(
                    ARG_RATIONALE to args.rationale,
                    ARG_OK to args.okBtn,
                    ARG_CANCEL to args.cancelBtn,
                    ARG_REQUEST_CODE to args.requestCode,
                    ARG_PERMISSIONS to args.permissions.map { it }.toTypedArray(),
                    ARG_THEME to (args.themeId ?: 0)
                )
                // show runs only after arguments are set, because onCreateDialog reads them with
                // requireArguments.
                show(fragmentManager, TAG)
            }
    }
}
