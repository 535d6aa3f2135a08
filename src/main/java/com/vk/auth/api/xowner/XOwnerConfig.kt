package com.vk.auth.api.xowner

/**
 * Which API methods are sent with the X-Owner header of the signed-in user.
 */
class XOwnerConfig(val methods: Set<String>) {
    companion object {
        fun default(): XOwnerConfig = XOwnerConfig(emptySet())
    }
}
