package com.vk.auth.main

/**
 * How a sign-in was started, for its statistics.
 */
data class VkAuthMetaInfo(
    val silentAuthSource: SilentAuthSource? = null,
    // The account that a sign-in as a listed user targets.
    val authTarget: AuthTarget = AuthTarget(),
    // The service of a sign-in through another service (OAuth), for its statistics
    val oauthService: String? = null
) {
    // A sign-in that names no start.
    companion object {
        fun empty(): VkAuthMetaInfo = VkAuthMetaInfo()
    }
}
