package com.vk.superapp.api.core

import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.ApiHost
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The API manager that the mini-app and sign-in calls share.
 */
object SuperappApiCore {
    lateinit var apiManager: VKApiManager

    private val hostChangeListeners = CopyOnWriteArrayList<(String) -> Unit>()

    /** The source that the kit's stat events name. */
    fun getStatSource(): String = STAT_SOURCE

    /** Points the API calls at [host]; the listeners hear it when it changes. */
    fun setVKHostInternal(host: String) {
        if (host == ApiHost.a()) return
        ApiHost.b(host)
        hostChangeListeners.forEach { it(host) }
    }

    fun addHostChangeListener(listener: (String) -> Unit) {
        hostChangeListeners.add(listener)
    }

    private const val STAT_SOURCE = "superappkit"

    // The signed-in user.
    fun getUserId(): com.vk.dto.common.id.UserId = com.vk.superapp.bridges.SuperappBridges.auth.getAuthData().userId

    // The client app's id
    val clientId: Int get() = getAppId()

    // The client app's key that the verification calls carry (its API config's secret)
    val superappAccessKey: String get() = apiManager.l().clientSecret
}

// The app and device that the external sign-in asks for
/** The client app's id (its API config's). */
fun SuperappApiCore.getAppId(): Int = apiManager.l().i()

/** Whether the external sign-in asks for a PKCE code (RFC 7636) instead of a token; the client exchanges no code. */
fun SuperappApiCore.isPkceEnabled(): Boolean = false

/** The device's id as a UUID (the API config's device id). */
fun SuperappApiCore.getUuid(): java.util.UUID = java.util.UUID.nameUUIDFromBytes(apiManager.l().deviceId.toByteArray())
