package com.vk.auth

import android.content.Context
import com.vk.api.sdk.VK
import com.vk.api.sdk.l_2
import com.vk.api.sdk.m_2

/**
 * When the API refuses a user's token, that user is signed out: its credentials are dropped and VK's
 * token-expired handlers are told.
 */
class VkDefaultIllegalCredentialsListener(private val context: Context) : m_2 {
    override fun onIllegalCredentials(credentials: l_2?) {
        // With nobody signed in, there is no expiry to report.
        if (credentials == null) return
        VK.z(VK.credentials().filter { it.userId != credentials.userId })
        VK.onTokenExpired()
    }
}
