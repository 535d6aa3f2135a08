package com.vk.api.sdk

/**
 * Told when the API refuses the credentials it was called with (the token was revoked or expired).
 */
@Suppress("ClassName")
fun interface m_2 {
    fun onIllegalCredentials(credentials: l_2?)
}
