package com.vk.superapp.bridges

import android.app.Activity
import com.vk.superapp.bridges.dto.AuthData

/**
 * The signed-in state that the mini-app code reads, and how it asks the host for a sign-in.
 */
interface SuperappAuthBridge {
    fun isLoggedIn(): Boolean

    fun getAuthData(): AuthData

    /** The signed-in account (the user of [getAuthData]). */
    fun getAccount(): AuthData = getAuthData()
    fun activeSession(): AuthData = getAuthData()

    /** Tells the host about [event] from [activity] ([tag] names the asking screen). */
    fun sendEvent(activity: Activity, tag: String, event: SuperappBridgeEvent)

    /** The phone-validation calls of the sign-in API. */
    fun phoneValidation(): SuperappApi.Auth = SuperappBridges.superappApi.auth

    /** Ends the user's session for [reason]: the sign-in library's listeners hear of it. */
    fun logout(reason: LogoutReason) = com.vk.auth.main.AuthLib.notifyCallbacks { it.onLogout(reason) }

    // The signed-in session under the name the banner and exchange-token handlers use.
    fun currentSession(): AuthData = getAuthData()

    // The sign-in's own pages (its flow or sign-up), opened in the browser.
    fun login(context: android.content.Context, uri: android.net.Uri) = BrowserBridge.openUrl(context, uri)

    // The signed-in user's first name; a host that gives none has none.
    fun getFirstName(): String? = null
}

/**
 * What a mini-app screen tells the host.
 */
sealed class SuperappBridgeEvent {
    /** The user must sign in before the app [appId] opens. */
    class AuthRequired(val appId: Long) : SuperappBridgeEvent()
}
