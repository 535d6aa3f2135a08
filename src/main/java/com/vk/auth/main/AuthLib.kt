package com.vk.auth.main

import android.os.Bundle
import com.vk.auth.AuthAnalyticsCompletedDelegate
import com.vk.auth.api.models.AuthResult
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The listeners of the sign-in library's events.
 */
object AuthLib {
    private val callbacks = CopyOnWriteArraySet<AuthCallback>()

    fun addListener(callback: AuthCallback) {
        callbacks.add(callback)
    }

    fun removeListener(callback: AuthCallback) {
        callbacks.remove(callback)
    }

    /**
     * Calls [action] on every listener, in the order they were added.
     */
    fun notifyCallbacks(action: (AuthCallback) -> Unit) {
        callbacks.forEach(action)
    }

    /**
     * Finishes a sign-in: the client's model stores the new session and account, then every listener gets
     * onAuth. A failure to store it is logged and no listener hears of the sign-in.
     */
    fun handleAuthResult(authResult: AuthResult): Disposable {
        // The sign-in's funnel event by its start (the sign-up data's meta info); a sign-in over another
        // signed-in user is a switch to it as well
        val prevUserId = SuperappBridges.auth.takeIf { it.isLoggedIn() }?.getAuthData()?.userId
        val analytics = AuthAnalyticsCompletedDelegate(VkClientAuthLib.signUpDataHolder.authMetaInfo, authResult, isAccountSwitch = false)
        return VkClientAuthLib.authModel.afterSuccessAuth(authResult).subscribe(
            { },
            { VKCLogger.errorWithMessage("Failed to store the signed-in user", it) },
            {
                analytics.logFunnelEvent(authResult.userId)
                if (prevUserId != null && prevUserId != authResult.userId) analytics.onAccountSwitch(prevUserId, authResult.userId)
                notifyCallbacks { it.onAuth(authResult) }
            }
        )
    }

    // The sign-in router, for the mini apps' sign-in by exchange token (throws before the library's init).
    fun authRouter(): AuthRouter = VkClientAuthLib.authRouter

    // A sign-in that a screen of its own (ask-password) made goes out as any other
    fun publish(event: com.vk.auth.ui.password.askpassword.AuthResultEvent): Disposable = handleAuthResult(event.authResult)

    // The host's sign-in settings; [extras]: what its auto-login hands in (autologinId, eventDuration)
    class AuthSettings(val extras: Bundle? = null)

    private val authSettings = AuthSettings()

    fun getAuthSettings(): AuthSettings = authSettings
}
