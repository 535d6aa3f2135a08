/*
 * Passes the raw value string to the SET_VK_RUN_TARGET_NOTIFICATION command. Nothing runs if the
 * presenter, its controller or the command is null.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.browser.internal.commands.controller.VkUiCommand

internal class SetVkRunTargetNotificationAction(
    private val value: String,
    private val bridge: JsVkBrowserBridge
) : () -> Unit {
    override fun invoke() {
        bridge.presenter?.commandsController?.getCommand(VkUiCommand.SET_VK_RUN_TARGET_NOTIFICATION)?.execute(value)
    }
}
