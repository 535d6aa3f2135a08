package com.vk.auth.main

/**
 * How a sign-in was started, for its statistics.
 */
data class VkAuthMetaInfo(
    val silentAuthSource: SilentAuthSource? = null,
    // vkauth2: the account that a sign-in as a listed user targets.
    val authTarget: AuthTarget = AuthTarget(),
    // vkauth: the service of a sign-in through another service (OAuth), for its statistics
    val oauthService: String? = null
) {
    // superapp: a sign-in that names no start.
    companion object {
        fun empty(): VkAuthMetaInfo = VkAuthMetaInfo()
    }
}
