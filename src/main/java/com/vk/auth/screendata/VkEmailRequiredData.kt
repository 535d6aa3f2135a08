package com.vk.auth.screendata

import com.vk.auth.main.VkAuthMetaInfo
import com.vk.superapp.api.exceptions.AuthException

/**
 * The e-mail that a sign-up must make first: in session [sid], on one of [domains] ([domain] and
 * [username] suggested, else the last login of [currentLogin]); [ads]: the user accepted ads mail.
 */
class VkEmailRequiredData(
    val sid: String,
    val domains: List<String>,
    val domain: String?,
    val username: String?,
    val authMetaInfo: VkAuthMetaInfo,
    val ads: Boolean = false
) {
    companion object {
        fun create(e: AuthException.EmailSignUpRequiredException, currentLogin: String?, authMetaInfo: VkAuthMetaInfo) =
            VkEmailRequiredData(e.sid, e.domains, e.domain, e.username ?: currentLogin?.substringBefore('@'), authMetaInfo)
    }
}
