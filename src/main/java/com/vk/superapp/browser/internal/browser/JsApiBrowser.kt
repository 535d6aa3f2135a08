package com.vk.superapp.browser.internal.browser

import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge

/**
 * A mini app's page as the commands see it: its state holds the page's bridges.
 */
class JsApiBrowser(val state: State) {

    constructor(coreBridge: JsVkBrowserCoreBridge) : this(State(JsBridges(coreBridge)))

    class State(private val jsBridges: JsBridges) {
        fun getJsBridges(): JsBridges = jsBridges
    }

    class JsBridges(private val coreBridge: JsVkBrowserCoreBridge) {
        fun getCoreBridge(): JsVkBrowserCoreBridge = coreBridge
    }

    // A typed event's answer or failure, to the page.
    fun sendEventResult(eventName: com.vk.superapp.js.bridge.events.EventNames, event: com.vk.superapp.base.js.bridge.JsBridgeEvent) =
        state.getJsBridges().getCoreBridge().sendEventSucceeded(eventName, event)

    fun sendEventError(eventName: com.vk.superapp.js.bridge.events.EventNames, event: com.vk.superapp.base.js.bridge.JsBridgeEvent) =
        state.getJsBridges().getCoreBridge().sendEventFailed(eventName, event)
}
