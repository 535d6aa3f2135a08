package com.vk.superapp.bridges

import android.app.Activity
import com.vk.api.sdk.VK
import com.vk.superapp.bridges.dto.AuthData
import com.vk.superapp.core.utils.WebLogger

/**
 * The kit's default sign-in state: the user whose credentials the API calls are made with.
 */
class DefaultSuperappAuthBridge : SuperappAuthBridge {
    override fun isLoggedIn(): Boolean = VK.credentials().isNotEmpty()

    override fun getAuthData(): AuthData {
        val credentials = VK.credentials().firstOrNull() ?: throw IllegalStateException("No user is signed in")
        return AuthData(credentials.userId, credentials.accessToken)
    }

    /** The host gives no sign-in screen here, so a request for one is only logged. */
    override fun sendEvent(activity: Activity, tag: String, event: SuperappBridgeEvent) {
        WebLogger.logWarning("$tag: ${event.javaClass.simpleName} needs the host's sign-in")
    }
}
