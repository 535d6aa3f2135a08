package com.vk.superapp.api.internal.requests.app

import com.vk.core.extensions.toArrayList
import com.vk.core.extensions.toStringList
import com.vk.superapp.api.dto.app.AppIntent
import com.vk.superapp.api.dto.app.RationaleDialogArgs
import com.vk.superapp.api.dto.group.MessagesFromGroupStatus
import com.vk.superapp.api.internal.ApiCallHelper
import org.json.JSONArray
import org.json.JSONObject

/** The user grants the app [permission]. */
class AppRequestPermissionRequest(appId: Long, permission: String) : AppFlagRequest("apps.requestPermission", appId) {
    init {
        addStringParam("permission", permission)
    }
}

/** The permissions the user granted the app. */
class AppPermissionsRequest(appId: Long) : ApiCallHelper<RationaleDialogArgs>("apps.getPermissions") {
    init {
        addLongParam("app_id", appId)
    }

    override fun parse(responseJson: JSONObject) =
        RationaleDialogArgs(responseJson.getJSONObject("response").getJSONArray("items").toStringList(), null, null, null)
}

/** The intents as sent: [{"name", "subscribe_ids"}]. */
private fun List<AppIntent>.toJson() = JSONArray(map { JSONObject().put("name", it.name).put("subscribe_ids", JSONArray(it.subscribeIds)) }).toString()

/** Whether the group may write to the user, and which of the asked intents it may not yet. */
class MessagesFromGroupStatusRequest(groupId: Long, intents: List<AppIntent>) :
    ApiCallHelper<MessagesFromGroupStatus>("messages.isMessagesFromGroupAllowed") {
    init {
        addLongParam("group_id", groupId)
        addStringParam("intents", intents.toJson())
    }

    override fun parse(responseJson: JSONObject): MessagesFromGroupStatus {
        val response = responseJson.getJSONObject("response")
        val intents = response.getJSONArray("intents")
        return MessagesFromGroupStatus(response.getBoolean("is_allowed"), List(intents.length()) {
            intents.getJSONObject(it).let { i -> AppIntent(i.getString("name"), i.getJSONArray("subscribe_ids").toArrayList()) }
        })
    }
}

/** The user lets the group write to them for [intents]. */
class AllowMessagesFromGroupRequest(appId: Long, groupId: Long, intents: List<AppIntent>, key: String?) :
    AppFlagRequest("messages.allowMessagesFromGroup", appId) {
    init {
        addLongParam("group_id", groupId)
        addStringParam("intents", intents.toJson())
        addStringParam("key", key)
    }
}
