package com.vk.api.sdk

/**
 * Told when the API refuses the credentials it was called with (the token was revoked or expired).
 */
fun interface IllegalCredentialsListener {
    fun onIllegalCredentials(credentials: ApiCredentials?)
}
