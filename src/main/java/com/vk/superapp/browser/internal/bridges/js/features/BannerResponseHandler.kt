package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.superapp.bridges.SuperappBridges

/**
 * Passes the banner parameters to the advertisement API.
 */
internal object BannerResponseHandler : (Map<String, String>) -> Map<String, Boolean> {
    override fun invoke(feedback: Map<String, String>): Map<String, Boolean> {
        // The API result is returned as is; errors from the call are not caught here.
        return SuperappBridges.api().advertisement().requestBanner(feedback)
    }
}
