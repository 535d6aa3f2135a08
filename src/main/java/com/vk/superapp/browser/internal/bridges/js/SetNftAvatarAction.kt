/*
 * Runs the SET_NFT_AVATAR command with the raw value string. A JSONException thrown during that
 * call is caught and turned into an INVALID_PARAMS client error, sent through the bridge for
 * SET_NFT_AVATAR. Any other exception propagates to the caller.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.commands.controller.VkUiCommand
import com.vk.superapp.core.errors.VkAppsErrors
import org.json.JSONException

internal class SetNftAvatarAction(
    private val value: String,
    private val bridge: JsVkBrowserBridge
) : () -> Unit {
    override fun invoke() {
        try {
            bridge.presenter?.commandsController?.getCommand(VkUiCommand.SET_NFT_AVATAR)?.execute(value)
        } catch (e: JSONException) {
            bridge.sendError(
                type = JsApiMethodType.SET_NFT_AVATAR,
                errorType = VkAppsErrors.Client.INVALID_PARAMS
            )
        }
    }
}
