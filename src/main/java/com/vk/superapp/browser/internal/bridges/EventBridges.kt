package com.vk.superapp.browser.internal.bridges

import com.vk.superapp.browser.internal.browser.JsApiBrowser
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.js.bridge.events.EventNames

/** The errors of the typed events that the page's controllers send. */
object EventBridges {
    /** The event [eventName] failed: an unknown error for the request that [browser] answers. */
    fun createError(eventName: EventNames, browser: JsApiBrowser) =
        ClientErrorFactory.create(VkAppsErrors.Client.UNKNOWN_ERROR, browser.state.getJsBridges().getCoreBridge(), eventName.methodName)
}
