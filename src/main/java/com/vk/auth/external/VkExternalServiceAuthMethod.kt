package com.vk.auth.external

/**
 * How the library signs in through the external VK service: not at all, or through its web page.
 */
enum class VkExternalServiceAuthMethod {
    NONE,
    WEB
}
