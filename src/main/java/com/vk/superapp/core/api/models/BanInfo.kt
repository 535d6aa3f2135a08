package com.vk.superapp.core.api.models

/**
 * Why and until when the account is blocked: the user's [firstName], the [message] shown to them,
 * and the end of the block in seconds since the epoch (0: for good), with the [restoreUrl] if any.
 */
class BanInfo(
    val firstName: String?,
    val message: String?,
    val accessTokenExpires: Long = 0,
    val restoreUrl: String? = null
)
