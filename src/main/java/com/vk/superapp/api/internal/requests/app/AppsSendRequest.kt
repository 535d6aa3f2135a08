/*
 * Builds an app-request call whose parse returns true whatever the response body holds. One
 * constructor sends to a single user with optional text and key; the other sends to a list of
 * users through the execute method.
 */
package com.vk.superapp.api.internal.requests.app

import android.text.TextUtils
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.internal.ApiCallHelper
import org.json.JSONObject

class AppsSendRequest : ApiCallHelper<Boolean> {

    constructor(appId: Long, userTo: UserId, message: String?, requestKey: String?) :
            super("apps.sendRequest") {
        addLongParam("app_id", appId)
        addUserIdParam("user_id", userTo)
        // A null or empty message adds no "text" parameter at all.
        if (!TextUtils.isEmpty(message)) {
            addStringParam("text", message)
        }
        if (!TextUtils.isEmpty(requestKey)) {
            addStringParam("key", requestKey)
        }
        addStringParam("type", "request")
    }

    constructor(appId: Long, userIds: List<UserId>, requestKey: String?) :
            super("execute.appsSendRequests") {
        addLongParam("app_id", appId)
        // Ids are sent as one comma-joined string, so users 5 and 7 become "5,7".
        addStringParam("user_ids", userIds.joinToString(
            separator = ",",
            transform = { it.value.toString() }
        ))
        addStringParam("request_key", requestKey)
        addIntParam("func_v", 2)
    }

    override fun parse(responseJson: JSONObject) = true

}
