package com.vk.superapp.browser.ui.router

import androidx.appcompat.app.AlertDialog
import com.vk.superapp.bridges.ResumedActivity
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.bridges.dto.AccessDialog
import com.vk.superapp.browser.R

/**
 * The kit's own access and join dialogs, shown over the activity in front; with none in front a
 * dialog's cancel runs at once.
 */
class DefaultSuperappRouter : SuperappUiRouterBridge {

    private fun activity() = ResumedActivity.get()

    override fun showAccessDialog(dialog: AccessDialog) {
        val activity = activity() ?: return run { dialog.cancelListener?.onCancel() }
        AlertDialog.Builder(activity)
            .setIcon(dialog.icon)
            .setTitle(dialog.title)
            .setMessage(dialog.message)
            .apply { dialog.positive?.let { (text, listener) -> setPositiveButton(text) { _, _ -> listener.onAction() } } }
            .apply { dialog.negative?.let { (text, listener) -> setNegativeButton(text) { _, _ -> listener.onAction() } } }
            .setOnCancelListener { dialog.cancelListener?.onCancel() }
            .show()
    }

    override fun showDialog(request: SuperappUiRouterBridge.DialogRequest, callback: SuperappUiRouterBridge.DialogCallback) {
        val activity = activity() ?: return callback.onCancel()
        when (request) {
            is SuperappUiRouterBridge.DialogRequest.JoinGroup -> AlertDialog.Builder(activity)
                .setTitle(request.group.name)
                .setMessage(R.string.vk_apps_join_group_message)
                .setPositiveButton(R.string.vk_apps_join_group) { _, _ -> callback.onConfirm() }
                .setNegativeButton(R.string.vk_apps_cancel_request) { _, _ -> callback.onCancel() }
                .setOnCancelListener { callback.onCancel() }
                .show()
        }
    }
}
