package com.vk.superapp.api.dto.auth

/**
 * A scope (a kind of access, e.g. "friends") that the user granted the client app.
 */
data class VkAuthAppScope(val name: String)
