// Stand-in for the host's calls service (the platform's group calls), which can't be had: apps.startCall
// makes a call for the app and hands out its join link; joining takes the microphone permission and
// a link that a started call handed out; the call ends when a side hangs up (hangUp).
package com.vk.superapp.bridges.standin

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.vk.api.generated.apps.dto.AppsStartCallResponseDto
import com.vk.superapp.bridges.SuperappApi
import com.vk.superapp.bridges.SuperappCallsBridge
import com.vk.superapp.browser.internal.bridges.js.features.CallEventsListener
import com.vk.superapp.core.utils.WebLogger
import io.reactivex.rxjava3.core.Single
import java.util.UUID

class CallsStandIn(private val context: Context) : SuperappApi.Calls, SuperappCallsBridge {
    private val calls = mutableMapOf<String, Long>()
    private var joined: Pair<Long, CallEventsListener>? = null

    override fun startCall(appId: Long): Single<AppsStartCallResponseDto> = Single.fromCallable {
        synchronized(this) {
            "https://${com.vk.api.sdk.u_2.a()}/call/join/${UUID.randomUUID()}".also { calls[it] = appId }
        }.let(::AppsStartCallResponseDto)
    }

    override fun isCallActive(appId: Long) = synchronized(this) { joined?.first == appId }

    override fun hasActiveCall() = synchronized(this) { joined != null }

    override fun requestCallPermissions(onGranted: () -> Unit, onDenied: () -> Unit) =
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) onGranted() else onDenied()

    override fun joinCall(appId: Long, joinLink: String, listener: CallEventsListener) {
        val known = synchronized(this) { (joinLink in calls).also { if (it) joined = appId to listener } }
        if (known) listener.onJoined() else listener.onError()
    }

    override fun openCallScreen(context: Context) = WebLogger.logInfo("call screen: ${joined?.first}")

    /** The user leaves the call, or ([finished]) the call ends for everyone. */
    fun hangUp(finished: Boolean) {
        val listener = synchronized(this) { joined?.second.also { joined = null } } ?: return
        if (finished) listener.onFinished() else listener.onLeft()
    }
}
