/*
 * Forwards the raw value string to the GET_STEPS_STAT command. Nothing runs if the presenter, its
 * controller or the command is null.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.browser.internal.commands.controller.VkUiCommand

internal class GetStepsStatAction(
    private val value: String,
    private val bridge: JsVkBrowserBridge
) : () -> Unit {
    override fun invoke() {
        bridge.presenter?.commandsController?.getCommand(VkUiCommand.GET_STEPS_STAT)?.execute(value)
    }
}
