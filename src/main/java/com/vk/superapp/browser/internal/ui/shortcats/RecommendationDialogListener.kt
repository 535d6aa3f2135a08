package com.vk.superapp.browser.internal.ui.shortcats

import com.vk.superapp.base.js.bridge.JsBridgeEvent
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.browser.internal.bridges.ClientErrorFactory
import com.vk.superapp.core.utils.WebLogger
import com.vk.superapp.js.bridge.events.EventNames
import com.vk.superapp.js.bridge.events.PermissionRequestArgs

/**
 * The answer to the suggestion to recommend the app: on confirm the platform records the
 * recommendation and the page hears {"result": true}, or the API's failure as an error; a refusal
 * reaches the page as denied.
 */
internal class RecommendationDialogListener(private val controller: ActionController) : SuperappUiRouterBridge.DialogCallback {

    override fun onConfirm() {
        val presenter = controller.presenter
        SuperappBridges.superappApi.app.setRecommended(presenter.appId, true).subscribe({
            presenter.getOptionalApp()?.isRecommended = true
            controller.browser.sendEventResult(EventNames.Recommend, PermissionRequestArgs(PermissionRequestArgs.Params(true)))
        }, { error ->
            WebLogger.logThrowable(error)
            val bridge = controller.browser.state.getJsBridges().getCoreBridge()
            controller.browser.sendEventError(EventNames.Recommend, object : JsBridgeEvent(ClientErrorFactory.createError(EventNames.Recommend, bridge, error)) {})
        })
    }

    override fun onCancel() = controller.browser.state.getJsBridges().getCoreBridge().sendUserDeniedError(EventNames.Recommend)
}
