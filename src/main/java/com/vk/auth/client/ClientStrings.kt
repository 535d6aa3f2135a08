package com.vk.auth.client

/**
 * The client library's messages for a failed sign-in: the general one and the one for a lost connection.
 */
object ClientStrings {
    val vkAuthError = R.string.vk_auth_default_error
    val vkAuthLoadNetworkError = R.string.vk_auth_network_error
}
