/*
 * Handles the web app's show-story-box call. After the presenter, disabled-method and request
 * checks, it parses the JSON payload into a story box request tied to the presenter's owner and
 * app ids. The view gets the first chance to show it, and success is answered at once when it
 * does. Otherwise the request goes to the story bridge's editor, and a null result there is
 * reported as an unsupported platform.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.superapp.api.dto.story.WebStoryBox
import com.vk.superapp.bridges.dto.StoryBoxRequest
import com.vk.superapp.bridges.superappStoryBridge
import com.vk.superapp.browser.internal.bridges.BridgeUtils
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.browser.internal.utils.attach
import com.vk.superapp.core.errors.VkAppsErrors
import org.json.JSONException
import org.json.JSONObject

internal class JsStoryBoxBridgeDelegate(private val bridge: JsVkBrowserCoreBridge) {

    fun showStoryBox(data: String?) {
        // Without a presenter nothing is sent back to the web app at all, not even an error.
        val presenter = bridge.presenter ?: return
        if (bridge.isMethodDisabled(JsApiMethodType.SHOW_STORY_BOX)) return
        if (!bridge.validateRequest(JsApiMethodType.SHOW_STORY_BOX, data)) return

        if (data == null) {
            bridge.sendError(
                JsApiMethodType.SHOW_STORY_BOX,
                VkAppsErrors.Client.MISSING_PARAMS
            )
            return
        }

        // Shared by the JSON catch below and the story editor, so parse failures and editor
        // failures reach the bridge the same way.
        val bridgeHandler: (Throwable) -> Unit = { e ->
            bridge.sendThrowable(JsApiMethodType.SHOW_STORY_BOX, e)
        }

        try {
            val json = JSONObject(data)
            val requestId = json.optString("request_id")
            val webStoryBox = WebStoryBox.parse(json)
            val storyBoxRequest = StoryBoxRequest(webStoryBox, presenter.getOwnerId(), presenter.appId, requestId)
            // The view may handle the story box itself; otherwise it is opened through the story bridge
            if (presenter.getView()?.showStoryBox(storyBoxRequest) == true) {
                bridge.sendSuccess(
                    JsApiMethodType.SHOW_STORY_BOX,
                    BridgeUtils.successResponse()
                )
            } else {
                superappStoryBridge.openStoryEditor(json, storyBoxRequest, bridgeHandler)
                    ?.attach(presenter.getView())
                    ?.also {
                        // Analytics failures are swallowed so they cannot turn an already started
                        // editor into an error response.
                        runCatching {
                            presenter.getAnalytics()?.trackBridgeEvent(JsApiMethodType.SHOW_STORY_BOX.getMethodName(), null)
                        }
                    } ?: bridge.sendError(
                    JsApiMethodType.SHOW_STORY_BOX,
                    VkAppsErrors.Client.UNSUPPORTED_PLATFORM
                )
            }
        } catch (ignore: JSONException) {
            bridgeHandler(ignore)
        }
    }
}
