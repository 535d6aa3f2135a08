/*
 * Handles an AllowMessagesFromGroup call. The raw payload string is parsed by JsRequestParser into
 * an AllowMessagesFromGroupPayload, using the given bridge and method, and the parsed request is
 * handed to the ALLOW_MESSAGES_FROM_GROUP command.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.browser.internal.bridges.JsRequestParser
import com.vk.superapp.browser.internal.commands.controller.VkUiCommand
import com.vk.superapp.js.bridge.events.AllowMessagesFromGroupPayload
import com.vk.superapp.js.bridge.events.EventNames

internal class AllowMessagesFromGroupAction(
    private val payload: String,
    private val bridge: JsVkBrowserBridge,
    private val method: AllowMessagesFromGroupBridgeMethod
) : () -> Unit {
    override fun invoke() {
        val request = JsRequestParser.parseRequest(
            payload = payload,
            clazz = AllowMessagesFromGroupPayload::class.java,
            eventName = EventNames.AllowMessagesFromGroup,
            bridge = bridge,
            method = method
        )

        // A null parse result skips the command entirely. The command is also skipped when the
        // presenter, its commands controller or the command itself is null.
        request?.let {
            bridge.presenter?.commandsController?.getCommand(VkUiCommand.ALLOW_MESSAGES_FROM_GROUP)?.executeWithData(request)
        }
    }
}
