package com.vk.superapp.browser.internal.commands

import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors

/**
 * The join dialog's outcome: a confirm joins [group], a cancel tells the page the user refused.
 */
internal class JoinDialogCallback(
    private val command: VkUiJoinGroupCommand,
    private val group: WebGroup
) : SuperappUiRouterBridge.DialogCallback {

    override fun onConfirm() = command.handleWebGroup(group)

    override fun onCancel() {
        command.responder()?.sendError(JsApiMethodType.JOIN_GROUP, VkAppsErrors.Client.USER_DENIED)
    }
}
