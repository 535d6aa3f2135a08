package com.vk.superapp.bridges

import com.vk.superapp.api.dto.app.AppIntent
import com.vk.superapp.api.dto.app.WebImage
import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.bridges.dto.AccessDialog
import com.vk.superapp.bridges.dto.AlertDialogData
import com.vk.superapp.bridges.dto.RationaleRequest

/**
 * The dialogs that the mini-app commands show.
 */
interface SuperappUiBridge {
    fun showAlert(data: AlertDialogData)

    fun openCommunityWidgetPreviewBox(request: RationaleRequest, requestCode: Int)

    /** [onAllow] gets the intents that the user left on; [onDeny] runs when the user refuses. */
    fun showAllowMessagesFromGroupDialog(
        group: WebGroup,
        intents: Map<AppIntent, Boolean>,
        onAllow: (List<AppIntent>) -> Unit,
        onDeny: () -> Unit
    )
}

/**
 * The screens and dialogs that a mini app opens.
 */
interface SuperappUiRouterBridge {

    sealed class DialogRequest {
        class JoinGroup(val group: WebGroup) : DialogRequest()
    }

    // The suggestions of a mini app's page: recommend the app, add it to the home screen (with its icon's URL).
    object Dialogs {
        class Recommendation(val title: String, val subtitle: String) : DialogRequest()

        class AddShortcut(val iconUrl: String, val title: String, val subtitle: String) : DialogRequest()
    }

    interface DialogCallback {
        fun onConfirm()

        fun onCancel()
    }

    fun showAccessDialog(dialog: AccessDialog)

    fun showDialog(request: DialogRequest, callback: DialogCallback)

    /** Opens [images] from the one at [index]; false when no screen could be opened. */
    fun showImages(index: Int, images: List<WebImage>): Boolean

    /** Opens the page of the user [userId] (on the platform's site, whose host the kit's API setting gives). */
    fun openProfile(context: android.content.Context, userId: com.vk.dto.common.id.UserId) = context.startActivity(
        android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://${com.vk.api.sdk.ApiHost.a()}/id${userId.value}"))
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))

    // The VK Pay form of the app [appId] for [action] with the page's [params]; a host
    // that gives none opens no form, and nothing is paid.
    fun showPayForm(appId: String, action: String, params: String) =
        com.vk.superapp.core.utils.WebLogger.logInfo("no pay form: app $appId, $action")

    /** The user's answer to an app's request box: send it, refuse it, or close the box. */
    interface RequestDialogCallback {
        fun onConfirm()

        fun onCancel()

        fun onDismiss()
    }

    /** Asks the user to send the app [app]'s request with [message] to [user]; a host with no box closes it at once. */
    fun showRequestBox(app: com.vk.superapp.api.dto.app.WebApiApplication, user: com.vk.superapp.api.dto.user.WebUserShortInfo,
        message: String, callback: RequestDialogCallback) = callback.onDismiss()

    // The sign-in screens' progress dialog: a spinner, cancelable when [isCancelable].
    fun createProgressDialog(activity: android.app.Activity, isCancelable: Boolean): android.app.Dialog =
        android.app.Dialog(activity).apply {
            setContentView(android.widget.ProgressBar(activity))
            setCancelable(isCancelable)
        }

    // An alert of the sign-in screens, shown over [activity]
    fun showAlert(activity: android.app.Activity, data: com.vk.superapp.bridges.dto.VkAlertData, callback: com.vk.superapp.bridges.dto.VkAlertData.Callback) {
        val dialog = data as com.vk.superapp.bridges.dto.VkAlertData.Dialog
        androidx.appcompat.app.AlertDialog.Builder(activity)
            .setTitle(dialog.title)
            .setMessage(dialog.description)
            .apply { dialog.positiveButton?.let { setPositiveButton(it.text) { _, _ -> callback.onSelected() } } }
            .setOnDismissListener { callback.onDismiss() }
            .show()
    }
}
