package com.vk.auth.verification.method_selection.impl

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.vk.auth.common.R
import com.vk.auth.verification.method_selection.api.MethodSelectionArgs
import com.vk.auth.verification.method_selection.api.MethodSelectionCallbacks
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes

/**
 * Offers the other ways to confirm the login: a code to the phone (a phone login) or to the e-mail,
 * a passkey, or the restore of access where the callbacks take it; the choice, or the list's closing, goes to the callbacks.
 */
class MethodSelectionDelegate {

    fun show(fragmentManager: FragmentManager, callbacks: MethodSelectionCallbacks, args: MethodSelectionArgs) {
        MethodSelectionDialog().also { it.callbacks = callbacks; it.args = args }.show(fragmentManager, TAG)
    }

    /** The list of methods; a list made again after the screen's re-creation has lost its callbacks and closes. */
    class MethodSelectionDialog : DialogFragment() {
        internal var callbacks: MethodSelectionCallbacks? = null
        internal var args: MethodSelectionArgs? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val callbacks = callbacks
            val args = args
            if (callbacks == null || args == null) {
                showsDialog = false
                dismissAllowingStateLoss()
                return super.onCreateDialog(savedInstanceState)
            }
            val codeMethod = if (args.requestString.contains('@')) VerificationMethodTypes.EMAIL else VerificationMethodTypes.SMS
            val methods = listOf(codeMethod, VerificationMethodTypes.PASSKEY, VerificationMethodTypes.PASSWORD)
                .filter { it != args.ignoreMethod }
            val titles = methods.map { getString(titleOf(it)) } + listOfNotNull(callbacks.onPrimaryFactorRestore?.let { getString(R.string.vk_auth_method_restore) })
            return AlertDialog.Builder(requireContext())
                .setTitle(R.string.vk_auth_method_selection_title)
                .setItems(titles.toTypedArray<CharSequence>()) { _, which ->
                    if (which < methods.size) callbacks.onMethodSelected(methods[which]) else callbacks.onPrimaryFactorRestore?.invoke()
                }
                .create()
        }

        override fun onCancel(dialog: android.content.DialogInterface) {
            super.onCancel(dialog)
            callbacks?.onDismiss?.invoke()
        }
    }

    private companion object {
        const val TAG = "method_selection"
    }
}

/** The title of a verification method in the method lists. */
internal fun titleOf(type: VerificationMethodTypes) = when (type) {
    VerificationMethodTypes.SMS -> R.string.vk_auth_method_sms
    VerificationMethodTypes.EMAIL -> R.string.vk_auth_method_email
    VerificationMethodTypes.PASSKEY -> R.string.vk_auth_method_passkey
    VerificationMethodTypes.PASSWORD -> R.string.vk_auth_method_password
    VerificationMethodTypes.CALLRESET -> R.string.vk_auth_method_call
    VerificationMethodTypes.CODEGEN -> R.string.vk_auth_method_codegen
    VerificationMethodTypes.PUSH -> R.string.vk_auth_method_push
    VerificationMethodTypes.RESERVE_CODE -> R.string.vk_auth_method_reserve_code
}
