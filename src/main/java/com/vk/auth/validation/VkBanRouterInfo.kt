package com.vk.auth.validation

import com.vk.auth.main.VkAuthMetaInfo
import com.vk.superapp.core.api.models.BanInfo

/** The blocked account's screen: why it is blocked, for the sign-in that [authMetaInfo] describes. */
class VkBanRouterInfo(val banInfo: BanInfo, val authMetaInfo: VkAuthMetaInfo)
