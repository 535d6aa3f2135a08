package com.vk.auth.main

/**
 * How a sign-in was started, for its statistics.
 */
data class VkAuthMetaInfo(val silentAuthSource: SilentAuthSource? = null) {
    // superapp: a sign-in that names no start.
    companion object {
        fun empty(): VkAuthMetaInfo = VkAuthMetaInfo()
    }
}
