/*
 * Each method only builds an ApiMethodCall: the apps.* method name, its parameters and a parser of
 * the answer's "response"; the caller makes it a request. Through ApiMethodCall, a Boolean goes as
 * "1" or "0", a user id as its raw number, and a null parameter is left out. Object answers are
 * read field by field, and the yes/no answers go through boolInt.
 */
package com.vk.superapp.api.generated.apps

import com.vk.api.generated.apps.dto.AppsActionBannerDto
import com.vk.api.generated.apps.dto.AppsCheckInviteFriendResponseDto
import com.vk.api.generated.apps.dto.AppsStartCallResponseDto
import com.vk.api.generated.base.dto.BaseBoolIntDto
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.generated.ApiMethodCall
import org.json.JSONObject

/** The apps.* methods that the mini-app contract calls through the generated services. */
class AppsService {
    fun appsCheckInviteFriend(userId: UserId, appId: Int) =
        ApiMethodCall("apps.checkInviteFriend", mapOf("user_id" to userId.value, "app_id" to appId)) {
            val response = it.getJSONObject("response")
            // A missing or empty text becomes null, and a missing photo gives a null Photo; a
            // photo without a url keeps an empty url.
            AppsCheckInviteFriendResponseDto(response.optString("text").takeIf(String::isNotEmpty),
                response.optJSONObject("photo")?.let { photo -> AppsCheckInviteFriendResponseDto.Photo(photo.optString("url")) })
        }

    fun appsStartCall(appId: Int) =
        ApiMethodCall("apps.startCall", mapOf("app_id" to appId)) {
            // getString throws JSONException when join_link is missing, so the parse fails instead
            // of giving an empty link.
            AppsStartCallResponseDto(it.getJSONObject("response").getString("join_link"))
        }

    /**
     * The group id goes as its raw number; sendPush true is sent as "1".
     */
    fun appsAddToGroup(appId: Int, groupId: UserId, sendPush: Boolean) =
        boolInt("apps.addToGroup", mapOf("app_id" to appId, "group_id" to groupId.value, "send_push" to sendPush))

    fun appsSetAllowed(appId: Int, isAllowed: Boolean) =
        boolInt("apps.setAllowed", mapOf("app_id" to appId, "is_allowed" to isAllowed))

    fun appsGetActionBanner(appId: Int) =
        ApiMethodCall("apps.getActionBanner", mapOf("app_id" to appId)) {
            val response = it.getJSONObject("response")
            // Both fields read as null when missing or empty, so a banner without text or url
            // still parses.
            AppsActionBannerDto(response.optString("text").takeIf(String::isNotEmpty), response.optString("url").takeIf(String::isNotEmpty))
        }

    fun appsSetRecommended(appId: Int, isRecommended: Boolean) =
        boolInt("apps.setRecommended", mapOf("app_id" to appId, "is_recommended" to isRecommended))

    /**
     * A null appId or requestKey is left out, so only user_id is always sent.
     */
    fun appsInvite(userId: UserId, appId: Int? = null, requestKey: String? = null) =
        boolInt("apps.invite", mapOf("user_id" to userId.value, "app_id" to appId, "request_key" to requestKey))

    /**
     * getInt throws when "response" is missing or not a number; the integer is handed to
     * BaseBoolIntDto.from.
     */
    private fun boolInt(method: String, params: Map<String, Any?>) =
        ApiMethodCall(method, params) { json: JSONObject -> BaseBoolIntDto.from(json.getInt("response")) }
}
