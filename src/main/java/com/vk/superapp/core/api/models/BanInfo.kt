package com.vk.superapp.core.api.models

/**
 * Why the account is blocked: the user's [firstName], the [message] shown to them, and the
 * [restoreUrl] if any.
 */
class BanInfo(
    val firstName: String?,
    val message: String?,
    val restoreUrl: String? = null
)
