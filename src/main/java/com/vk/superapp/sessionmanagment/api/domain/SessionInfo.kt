package com.vk.superapp.sessionmanagment.api.domain

import com.vk.dto.common.id.UserId
import org.json.JSONArray
import org.json.JSONObject

/**
 * One stored session: the user and the tokens the mini-app web views are signed in with.
 */
data class SessionInfo(
    val userId: UserId,
    val webviewAccessToken: String,
    val webviewRefreshToken: String?,
    val exchangeToken: String?
) {
    companion object {
        /** The sessions of a stored JSON array, in its order. */
        fun listFromJson(json: String): List<SessionInfo> {
            val array = JSONArray(json)
            return (0 until array.length()).map { array.getJSONObject(it).toSession() }
        }

        private fun JSONObject.toSession() = SessionInfo(
            UserId(getLong("user_id")),
            getString("webviewAccessToken"),
            optString("webviewRefreshToken").ifEmpty { null },
            optString("exchange_token").ifEmpty { null }
        )
    }
}
