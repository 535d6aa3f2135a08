// Stand-in for the host's calls service (the platform's group calls), which can't be had: joining takes
// the microphone permission and a link that the platform's apps.startCall handed out for the app; the
// call ends when a side hangs up (hangUp).
package com.vk.superapp.bridges.standin

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.bridges.SuperappCallsBridge
import com.vk.superapp.browser.internal.bridges.js.features.CallEventsListener
import com.vk.superapp.core.utils.WebLogger

class CallsStandIn(private val context: Context, private val platform: MiniAppApiServer) : SuperappCallsBridge {
    private var joined: Pair<Long, CallEventsListener>? = null

    override fun isCallActive(appId: Long) = synchronized(this) { joined?.first == appId }

    override fun hasActiveCall() = synchronized(this) { joined != null }

    override fun requestCallPermissions(onGranted: () -> Unit, onDenied: () -> Unit) =
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) onGranted() else onDenied()

    override fun joinCall(appId: Long, joinLink: String, listener: CallEventsListener) {
        val known = synchronized(this) { (platform.callOf(joinLink) == appId).also { if (it) joined = appId to listener } }
        if (known) listener.onJoined() else listener.onError()
    }

    override fun openCallScreen(context: Context) = WebLogger.logInfo("call screen: ${joined?.first}")

    /** The user leaves the call, or ([finished]) the call ends for everyone. */
    fun hangUp(finished: Boolean) {
        val listener = synchronized(this) { joined?.second.also { joined = null } } ?: return
        if (finished) listener.onFinished() else listener.onLeft()
    }
}
