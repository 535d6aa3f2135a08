package com.vk.superapp.base.js.bridge

/**
 * A typed request that a page sent, parsed from its JSON.
 */
interface BridgeData {
    val requestId: String?
}
