package com.vk.auth.oauth

/**
 * A service the user may sign in with instead of a password. FAKE_VK stands for the VK account itself.
 */
enum class VkOAuthService {
    FAKE_VK,
    VK,
    ESIA;

    companion object {
        /** The service named [name] (any case), null for an unknown name. */
        fun fromName(name: String): VkOAuthService? = entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
