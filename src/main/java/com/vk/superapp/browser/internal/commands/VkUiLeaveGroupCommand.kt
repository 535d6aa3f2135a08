/*
 * Lets a web app ask the user to leave a community. execute reads "group_id", and loadGroupInfo
 * fetches the group's short info. Non-members get success straight away. Members see a
 * confirmation alert: its positive button calls leaveGroup, while its negative button or a cancel
 * reports ACCESS_DENIED. Each network call is added to the shared disposables, so it stops when
 * they are cleared.
 */
package com.vk.superapp.browser.internal.commands

import com.vk.superapp.api.dto.group.WebGroupShortInfo
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.dto.AlertDialogData
import com.vk.superapp.browser.R
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.utils.WebLogger
import org.json.JSONObject

internal class VkUiLeaveGroupCommand : BaseCommand() {

    override fun execute(data: String?) {
        // A null payload is dropped without sending any event back to the page.
        val params = data ?: return
        try {
            val jsonObject = JSONObject(params)
            val groupId = jsonObject.getLong("group_id")
            loadGroupInfo(groupId)
        } catch (ex: Exception) {
            bridge?.sendEventFailed(JsApiMethodType.LEAVE_GROUP, VkAppsErrors.Client.INVALID_PARAMS)
            WebLogger.logThrowable(ex)
        }
    }

    private fun loadGroupInfo(groupId: Long) {
        val disposable = SuperappBridges
            .superappApi
            .groups
            .getGroupShortInfo(groupId)
            .subscribe({
                // Confirmation is shown only to group members
                if (it.isMember == 1) {
                    showLeaveGroupDialog(it)
                } else {
                    sendLeaveGroupSuccess()
                }
            }, { bridge?.sendError(JsApiMethodType.LEAVE_GROUP, it) })
        disposables?.add(disposable)
    }

    private fun showLeaveGroupDialog(group: WebGroupShortInfo) {
        bridge?.let { webViewBridge ->
            val context = webViewBridge.context ?: return@let
            val leaveGroupDialog = AlertDialogData.Builder()
                .setIcon(group.photo.getImageByWidth(200)?.url, true)
                .setTitle(group.group.name)
                .setMessage(context.getString(R.string.vk_apps_leave_group_message))
                .setPositiveButton(context.getString(R.string.vk_apps_leave_group)) {
                    leaveGroup(groupId = group.group.id)
                }
                .setNegativeButton(context.getString(R.string.vk_apps_cancel_request)) {
                    declineLeaveGroup()
                }
                .setOnCancelListener {
                    declineLeaveGroup()
                }
                .build()
            SuperappBridges
                .superappUi
                .showAlert(leaveGroupDialog)
        }
    }

    private fun declineLeaveGroup() {
        bridge?.sendEventFailed(JsApiMethodType.LEAVE_GROUP, VkAppsErrors.Client.ACCESS_DENIED)
    }

    private fun leaveGroup(groupId: Long) {
        val disposable = SuperappBridges
            .superappApi
            .groups
            .leaveGroup(groupId)
            .subscribe({
                // A false result from the API is reported as UNKNOWN_ERROR, while a thrown error
                // goes through sendError.
                if (it) {
                    sendLeaveGroupSuccess()
                } else bridge?.sendEventFailed(JsApiMethodType.LEAVE_GROUP, VkAppsErrors.Client.UNKNOWN_ERROR)
            }, { bridge?.sendError(JsApiMethodType.LEAVE_GROUP, it) })
        disposables?.add(disposable)
    }

    private fun sendLeaveGroupSuccess() {
        bridge?.sendEventSuccess(JsApiMethodType.LEAVE_GROUP, JSONObject().put("result", true))
    }

}
