package com.vk.superapp.api.dto.auth

/**
 * An app's sign-in connection: the page where its sign-in starts.
 */
class VkAuthConnection(val authUrl: String)
