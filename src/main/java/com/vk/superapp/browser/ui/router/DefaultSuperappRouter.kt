/*
 * Shows the kit's dialogs as AlertDialogs and opens screens by intent, and each override first
 * asks activity() for the resumed activity. With none resumed, the dialog methods build nothing
 * and answer their callback at once, while the image preview falls back to the application
 * context. How a dialog closes, by a button, a back press or a dismissal, decides which callback
 * method runs.
 */
package com.vk.superapp.browser.ui.router

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.vk.superapp.SuperappBrowserCore
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.app.WebImage
import com.vk.superapp.api.dto.user.WebUserShortInfo
import com.vk.superapp.browser.ui.VkImagesPreviewActivity
import com.vk.superapp.bridges.ResumedActivity
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.bridges.dto.AccessDialog
import com.vk.superapp.browser.R

/**
 * The kit's own access and join dialogs, shown over the activity in front; with none in front a
 * dialog's cancel runs at once.
 */
class DefaultSuperappRouter : SuperappUiRouterBridge {

    /**
     * Asked anew on each call, so a dialog attaches to whichever activity is resumed at that
     * moment; null means none is.
     */
    private fun activity() = ResumedActivity.get()

    override fun showAccessDialog(dialog: AccessDialog) {
        // With no activity nothing is built, and cancelListener, if set, runs as a back press
        // would.
        val activity = activity() ?: return run { dialog.cancelListener?.onCancel() }
        // A button appears only when its pair is set. Pressing it calls only its action, while
        // back or an outside touch reaches cancelListener.
        AlertDialog.Builder(activity)
            .setIcon(dialog.icon)
            .setTitle(dialog.title)
            .setMessage(dialog.message)
            .apply { dialog.positive?.let { (text, listener) -> setPositiveButton(text) { _, _ -> listener.onAction() } } }
            .apply { dialog.negative?.let { (text, listener) -> setNegativeButton(text) { _, _ -> listener.onAction() } } }
            .setOnCancelListener { dialog.cancelListener?.onCancel() }
            .show()
    }

    /** The preview screen, over the activity in front (else as a new task of the app). */
    override fun showImages(index: Int, images: List<WebImage>): Boolean {
        val context = activity() ?: SuperappBrowserCore.application
        val intent = VkImagesPreviewActivity.createIntent(context, images, index)
        // The application context cannot start an activity without a new task, so the flag is
        // added only in that fallback.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Any throw from startActivity, such as no handler for the intent, turns into false.
        return runCatching { context.startActivity(intent) }.isSuccess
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
            // A suggestion's dialog; closed with neither button, a DialogCallbacks.Listener hears onDismiss.
            is SuperappUiRouterBridge.Dialogs.Recommendation -> suggestion(activity, request.title, request.subtitle, callback)
            is SuperappUiRouterBridge.Dialogs.AddShortcut -> suggestion(activity, request.title, request.subtitle, callback)
        }
    }

    private fun suggestion(activity: Activity, title: String, message: String, callback: SuperappUiRouterBridge.DialogCallback) {
        // Only a cancel by back or an outside touch takes the Listener branch. A plain callback
        // then hears onCancel, the same as with the negative button.
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.vk_apps_access_allow) { _, _ -> callback.onConfirm() }
            .setNegativeButton(R.string.vk_apps_cancel_request) { _, _ -> callback.onCancel() }
            .setOnCancelListener { (callback as? com.vk.superapp.bridges.dto.DialogCallbacks.Listener)?.onDismiss() ?: callback.onCancel() }
            .show()
    }

    /** The VK Pay form: the platform's pay page (on the host that the kit's API setting gives). */
    override fun showPayForm(appId: String, action: String, params: String) {
        val context = activity() ?: SuperappBrowserCore.application
        // Uri.Builder encodes each value. For example, appId 123 and action pay give
        // /pay?app_id=123&action=pay&params= followed by the encoded params.
        val page = android.net.Uri.parse("https://${com.vk.api.sdk.ApiHost.a()}/pay").buildUpon()
            .appendQueryParameter("app_id", appId).appendQueryParameter("action", action).appendQueryParameter("params", params)
        // The new-task flag is added here even when an activity is in front, and a failed start is
        // not caught.
        context.startActivity(Intent(Intent.ACTION_VIEW, page.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The request box over the activity in front: the app's message, send or cancel; with none in front it closes. */
    override fun showRequestBox(
        app: WebApiApplication, user: WebUserShortInfo, message: String, callback: SuperappUiRouterBridge.RequestDialogCallback
    ) {
        val activity = activity() ?: return callback.onDismiss()
        // The dismiss listener runs after every close. Send gives onConfirm then onDismiss, Cancel
        // gives onCancel then onDismiss, and back gives onDismiss alone.
        AlertDialog.Builder(activity)
            .setTitle(app.title)
            .setMessage(message)
            .setPositiveButton(R.string.vk_apps_request_send) { _, _ -> callback.onConfirm() }
            .setNegativeButton(R.string.vk_apps_cancel_request) { _, _ -> callback.onCancel() }
            .setOnDismissListener { callback.onDismiss() }
            .show()
    }
}
