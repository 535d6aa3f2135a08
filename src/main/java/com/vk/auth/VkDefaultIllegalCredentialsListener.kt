package com.vk.auth

import android.content.Context
import com.vk.api.sdk.VK
import com.vk.api.sdk.ApiCredentials
import com.vk.api.sdk.IllegalCredentialsListener

/**
 * When the API refuses a user's token, that user is signed out: its credentials are dropped and VK's
 * token-expired handlers are told.
 */
class VkDefaultIllegalCredentialsListener(private val context: Context) : IllegalCredentialsListener {
    override fun onIllegalCredentials(credentials: ApiCredentials?) {
        // With nobody signed in, there is no expiry to report.
        if (credentials == null) return
        VK.z(VK.credentials().filter { it.userId != credentials.userId })
        VK.onTokenExpired()
    }
}
