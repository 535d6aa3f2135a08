package com.vk.auth.validation

import com.vk.auth.main.VkAuthMetaInfo

/**
 * The account's passport (its data page) opened with [accessToken] for the flows [flowNames], on
 * [passportPage] where one is named.
 */
class VkPassportRouterInfo(
    val accessToken: String,
    val flowNames: List<String>,
    val passportPage: String?,
    val authMetaInfo: VkAuthMetaInfo
)
