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
}
