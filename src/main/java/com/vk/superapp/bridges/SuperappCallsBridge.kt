package com.vk.superapp.bridges

import android.content.Context
import com.vk.superapp.browser.internal.bridges.js.features.CallEventsListener

/**
 * The host's calls: the call that a mini app started or joined, the microphone and camera
 * permissions that a call needs, and the call screen.
 */
interface SuperappCallsBridge {
    fun isCallActive(appId: Long): Boolean

    fun hasActiveCall(): Boolean

    fun requestCallPermissions(onGranted: () -> Unit, onDenied: () -> Unit)

    fun joinCall(appId: Long, joinLink: String, listener: CallEventsListener)

    fun openCallScreen(context: Context)
}
