package com.vk.auth.main

/**
 * How a sign-in was started, for its statistics.
 */
data class VkAuthMetaInfo(val silentAuthSource: SilentAuthSource? = null)
