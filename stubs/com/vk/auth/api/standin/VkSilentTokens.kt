// Stand-in for VK's record of the silent tokens that it hands out (a sign-in service, not rebuilt): one table for the
// process, which the VK app (VkIdAppStandIn) fills, the sign-in API (SignInApiServer) extends with the user's password
// where a token is partial, and the game's server (GameServicesServer) redeems for the user's access token.
package com.vk.auth.api.standin

import java.util.UUID

object VkSilentTokens {
    /** A silent token of [userId] for the device [uuid]; a [partial] one signs nobody in until the password extends it. */
    class Silent(val userId: Long, val uuid: String, val partial: Boolean)

    private val issued = HashMap<String, Silent>()

    /** A fresh silent token for [userId] on the device [uuid]. */
    fun issue(userId: Long, uuid: String, partial: Boolean): String = synchronized(this) {
        UUID.randomUUID().toString().also { issued[it] = Silent(userId, uuid, partial) }
    }

    /** What [token] stands for, null when it is unknown or used. */
    fun peek(token: String): Silent? = synchronized(this) { issued[token] }

    /** Uses [token] up: what it stood for, null when it was unknown or used. */
    fun take(token: String): Silent? = synchronized(this) { issued.remove(token) }
}
