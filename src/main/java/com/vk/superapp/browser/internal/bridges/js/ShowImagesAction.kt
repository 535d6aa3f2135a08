/*
 * A callable that asks the UI router to show images starting at index and reports the outcome for
 * SHOW_IMAGES back over the bridge.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.api.dto.app.WebImage
import com.vk.superapp.browser.internal.bridges.BridgeUtils
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.errors.VkAppsErrors

internal class ShowImagesAction(
    private val index: Int,
    private val images: List<WebImage>,
    private val bridge: JsVkBrowserCoreBridge
) : () -> Unit {

    override fun invoke() {
        // Valid indexes run from 0 to images.size - 1, so index 3 with three images is rejected,
        // and so is every index when the list is empty.
        if (index < 0 || index >= images.size) {
            bridge.sendError(JsApiMethodType.SHOW_IMAGES, VkAppsErrors.Client.INVALID_PARAMS)
        } else {
            if (SuperappBridges.getUiRouter().showImages(index, images)) {
                bridge.sendSuccess(JsApiMethodType.SHOW_IMAGES, BridgeUtils.successResult())
            } else {
                bridge.sendError(JsApiMethodType.SHOW_IMAGES, VkAppsErrors.Client.UNKNOWN_ERROR)
            }
        }
    }
}
