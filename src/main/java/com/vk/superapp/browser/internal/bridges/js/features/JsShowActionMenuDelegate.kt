package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.core.extensions.toListOrNull
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.browser.internal.delegates.BrowserPresenter
import com.vk.superapp.core.utils.ThreadUtils
import org.json.JSONObject

internal class JsShowActionMenuDelegate(
    private val presenter: BrowserPresenter?,
    private val bridge: JsVkBrowserCoreBridge
) {

    fun showActionMenu(params: String?) {
        // Null params stand for an empty object, so no actions are disabled. Malformed JSON throws
        // before any reply is sent.
        val disabledActions = JSONObject(params ?: "{}").optJSONArray("disabled_actions").toListOrNull()
            ?: emptyList()
        ThreadUtils.runOnMainThread { presenter?.getView()?.showActionMenu(disabledActions) }
        // Success is sent right away, even when there is no presenter or view to show the menu.
        bridge.sendSuccess(JsApiMethodType.SHOW_ACTION_MENU, JSONObject())
    }
}
