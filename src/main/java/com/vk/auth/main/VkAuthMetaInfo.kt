package com.vk.auth.main

/**
 * How a sign-in was started, for its statistics.
 */
class VkAuthMetaInfo(val silentAuthSource: SilentAuthSource? = null)
