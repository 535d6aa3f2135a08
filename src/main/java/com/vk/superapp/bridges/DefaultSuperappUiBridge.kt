package com.vk.superapp.bridges

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.vk.superapp.api.dto.app.AppIntent
import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.bridges.dto.AlertDialogData
import com.vk.superapp.bridges.dto.RationaleRequest

/**
 * The kit's own dialogs, shown over the activity in front. With no activity in front a dialog's
 * cancel runs at once.
 */
object DefaultSuperappUiBridge : SuperappUiBridge {

    override fun showAlert(data: AlertDialogData) {
        val activity = ResumedActivity.get() ?: return run { data.onCancel?.invoke() }
        AlertDialog.Builder(activity)
            .setTitle(data.title)
            .setMessage(data.message)
            .apply { data.positive?.let { (text, action) -> setPositiveButton(text) { _, _ -> action() } } }
            .apply { data.negative?.let { (text, action) -> setNegativeButton(text) { _, _ -> action() } } }
            .setOnCancelListener { data.onCancel?.invoke() }
            .show()
    }

    /**
     * The preview box: the widget that the app made for the group. OK, or a dismissal, goes back to
     * the page in front as the activity result of [requestCode].
     */
    @Suppress("DEPRECATION")
    override fun openCommunityWidgetPreviewBox(request: RationaleRequest, requestCode: Int) {
        val activity = ResumedActivity.get() ?: return
        val answer = { result: Int ->
            (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach { it.onActivityResult(requestCode, result, null) }
        }
        AlertDialog.Builder(activity)
            .setTitle(request.groupName)
            .setMessage("${request.appName}: ${request.widget}")
            .setPositiveButton(android.R.string.ok) { _, _ -> answer(Activity.RESULT_OK) }
            .setOnCancelListener { answer(Activity.RESULT_CANCELED) }
            .show()
    }

    /** Each intent as a checked row; allowing gives the rows left checked. */
    override fun showAllowMessagesFromGroupDialog(
        group: WebGroup,
        intents: Map<AppIntent, Boolean>,
        onAllow: (List<AppIntent>) -> Unit,
        onDeny: () -> Unit
    ) {
        val activity = ResumedActivity.get() ?: return onDeny()
        val items = intents.keys.toList()
        val checked = BooleanArray(items.size) { true }
        AlertDialog.Builder(activity)
            .setTitle(group.name)
            .setMultiChoiceItems(items.map { it.name }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ -> onAllow(items.filterIndexed { i, _ -> checked[i] }) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onDeny() }
            .setOnCancelListener { onDeny() }
            .show()
    }
}
