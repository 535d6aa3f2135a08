package com.vk.api.sdk

import android.content.Context
import com.vk.dto.common.id.UserId
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The signed-in users' credentials that API calls use.
 */
object VK {
    private val credentials = CopyOnWriteArrayList<ApiCredentials>()
    private val tokenExpiredHandlers = CopyOnWriteArrayList<TokenExpiredHandler>()

    /** The credentials now in use. */
    fun credentials(): List<ApiCredentials> = synchronized(credentials) { credentials.toList() }

    /** Signs out: drops every credential. */
    fun u() {
        credentials.clear()
    }

    /** Puts [list] in place of the credentials. */
    fun z(list: List<ApiCredentials>) {
        synchronized(credentials) {
            credentials.clear()
            credentials.addAll(list)
        }
    }

    /** Signs [userId] in with the token; it becomes the user the calls are made as. */
    fun y(userId: UserId, accessToken: String, secret: String?, expiresInSec: Int, createdMs: Long, isMain: Boolean) {
        val entry = ApiCredentials(accessToken, secret, expiresInSec, createdMs, userId)
        synchronized(credentials) {
            credentials.removeAll { it.userId == userId }
            if (isMain) credentials.add(0, entry) else credentials.add(entry)
        }
    }

    /** [handler] hears each time the API refuses the signed-in user's token. */
    @JvmStatic
    fun addTokenExpiredHandler(handler: TokenExpiredHandler) {
        tokenExpiredHandlers.addIfAbsent(handler)
    }

    /** Tells the handlers that the API refused the signed-in user's token. */
    fun onTokenExpired() = tokenExpiredHandlers.forEach { it.onTokenExpired() }

    /** The client's VK app id, from the app's integer resource com_vk_sdk_AppId; 0 when it has none. */
    @JvmStatic
    fun n(context: Context): Int {
        val id = context.resources.getIdentifier("com_vk_sdk_AppId", "integer", context.packageName)
        return if (id != 0) context.resources.getInteger(id) else 0
    }
}
