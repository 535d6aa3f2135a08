package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge

/** The page's VK Pay checkout, which the pay form handler is given along with the bridge. */
class JsVkPayCheckoutDelegate(val bridge: JsVkBrowserCoreBridge)
