package com.vk.superapp.api.internal.requests.app

import com.vk.superapp.api.internal.ApiCallHelper
import org.json.JSONObject

/**
 * What a mini app suggests to the user: the [action], whether it is shown at the app's start or at
 * its close (after [showOnCloseAfter] seconds in it), and the [message] it carries.
 */
class AddActionSuggestion(
    val showOnStart: Boolean,
    val showOnClose: Boolean,
    val showOnCloseAfter: Long?,
    val action: Action,
    val message: String?
) {
    enum class Action(val value: String) {
        NONE("none"),
        RECOMMEND("recommend"),
        ADD_TO_MAIN_SCREEN("add_to_main_screen"),
        RECOMMENDATION_FROM_NOTIFICATION("recommendation_from_notification"),
        NOTIFICATIONS_AUTO_PERMISSION("notifications_auto_permission"),
        PERSONAL_DISCOUNT("personal_discount");

        companion object {
            /** An action this kit doesn't know is none. */
            fun from(value: String?): Action = values().firstOrNull { it.value == value } ?: NONE
        }
    }
}

class AddActionSuggestionRequest(appId: Long, url: String?) : ApiCallHelper<AddActionSuggestion>("apps.getActionSuggestion") {
    init {
        addLongParam("app_id", appId)
        addStringParam("url", url)
    }

    override fun parse(responseJson: JSONObject) = responseJson.getJSONObject("response").let {
        AddActionSuggestion(it.optBoolean("show_on_start"), it.optBoolean("show_on_close"),
            if (it.has("show_on_close_after")) it.getLong("show_on_close_after") else null,
            AddActionSuggestion.Action.from(it.optString("action")), it.optString("message").takeIf(String::isNotEmpty))
    }
}
