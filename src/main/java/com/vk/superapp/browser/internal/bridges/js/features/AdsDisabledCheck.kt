package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.superapp.bridges.SuperappBridges

/**
 * Callers always get false from this check.
 */
internal object AdsDisabledCheck : () -> Boolean {
    override fun invoke(): Boolean {
        // The ads bridge is requested, but ads are never reported as disabled.
        SuperappBridges.adsBridge()
        return false
    }
}
