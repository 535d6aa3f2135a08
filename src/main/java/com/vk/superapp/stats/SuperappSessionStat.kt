/*
 * Reports app usage sessions to stats. startSessionAsync moves setup onto
 * SuperappBrowserCore.executor. There, startSession builds a StatEventBuilder from the stat
 * source, package name, app id and device id, initializes AppLifecycleDispatcher, and registers a
 * listener. The listener turns foreground and background or destroy transitions into paired
 * session start and end events on the builder.
 */
package com.vk.superapp.stats

import android.app.Activity
import android.app.Application
import androidx.annotation.WorkerThread
import com.vk.core.util.DeviceIdProvider
import com.vk.lifecycle.AppLifecycleDispatcher
import com.vk.stat.sak.model.builders.StatEventBuilder
import com.vk.superapp.SuperappBrowserCore
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.SuperappConfig

object SuperappSessionStat {

    fun startSessionAsync(appContext: Application, appInfo: SuperappConfig.AppInfo) {
        SuperappBrowserCore.executor.execute {
            this@SuperappSessionStat.startSession(appContext, appInfo)
        }
    }

    @WorkerThread
    private fun startSession(appContext: Application, appInfo: SuperappConfig.AppInfo) {
        val source = SuperappApiCore.getStatSource()
        val packageName = appContext.packageName
        val appId = appInfo.appId.toInt()
        val deviceId = DeviceIdProvider.getDeviceId(appContext)
        // The user id comes through a lambda, so each time the builder invokes it, it reads the
        // account signed in at that moment rather than one fixed at startup.
        val statBuilder = StatEventBuilder(
            source = source,
            packageName = packageName,
            appId = appId,
            deviceId = deviceId,
            userIdProvider = {
                SuperappBridges.auth()
                    .getAccount()
                    .userId
                    .value
            }
        )

        AppLifecycleDispatcher.initialize(appContext)

        val appLifecycleCallbacks = SessionLifecycleCallbacks(
            onSessionStart = { statBuilder.onSessionStart(appContext) },
            onSessionEnd = { statBuilder.onSessionEnd(appContext) }
        )

        AppLifecycleDispatcher.addListener(appLifecycleCallbacks)
    }

    private class SessionLifecycleCallbacks(
        private val onSessionStart: () -> Unit,
        private val onSessionEnd: () -> Unit
    ) : AppLifecycleDispatcher.Listener() {

        /**
         * This flag keeps starts and ends paired. For example, foreground, foreground, background,
         * destroy sends exactly one start and one end.
         */
        private var isSessionActive = false

        override fun onAppForeground(activity: Activity) {
            if (isSessionActive) return
            onSessionStart()
            isSessionActive = true
        }

        override fun onAppBackground() {
            if (!isSessionActive) return
            onSessionEnd()
            isSessionActive = false
        }

        /**
         * Destroy ends the session only if background has not already ended it, so no second end
         * event is sent.
         */
        override fun onAppDestroyed() {
            if (!isSessionActive) return
            onSessionEnd()
            isSessionActive = false
        }
    }
}
