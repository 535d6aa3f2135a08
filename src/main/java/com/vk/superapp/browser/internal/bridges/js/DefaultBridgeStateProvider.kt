/*
 * Each invoke returns a new DefaultBridgeState, so callers never share one instance.
 */
package com.vk.superapp.browser.internal.bridges.js

/**
 * Default instance provider implementation
 */
internal object DefaultBridgeStateProvider : () -> DefaultBridgeState {
    override fun invoke(): DefaultBridgeState {
        return DefaultBridgeState()
    }
}
