/*
 * Calls SuperappBridges.getSuperappApi(), discards its result, and always returns false.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.bridges.SuperappBridges

internal object ResetFlagAction : () -> Any {
    override fun invoke(): Any {
        SuperappBridges.getSuperappApi()
        return false
    }
}
