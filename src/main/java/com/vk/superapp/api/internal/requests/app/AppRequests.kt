/*
 * Each request here is an ApiCallHelper for an apps.* or similar method: its init adds the
 * parameters, and parse reads the answer's "response" into the kit's type. AppFlagRequest is the
 * base of the calls that answer 1 when done, and its app_id comes first among the parameters.
 * toWebApp reads one app object for both apps.get and apps.getEmbeddedUrl. Any parse throws
 * JSONException when a field that it reads with get… is missing.
 */
package com.vk.superapp.api.internal.requests.app

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.AppFields
import com.vk.superapp.api.dto.app.AppInfo
import com.vk.superapp.api.dto.app.AppLifecycleEvent
import com.vk.superapp.api.dto.app.AppPreview
import com.vk.superapp.api.dto.app.AppsSecretHash
import com.vk.superapp.api.dto.app.LaunchParams
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.app.WebGameLeaderboard
import com.vk.superapp.api.dto.app.WebImage
import com.vk.superapp.api.dto.app.WebImageSize
import com.vk.superapp.api.dto.app.WebUserShortInfo
import com.vk.superapp.api.internal.ApiCallHelper
import org.json.JSONObject

/** An app as the API describes it; a flag that the answer leaves out is off (unknown where the app's type allows it). */
internal fun JSONObject.toWebApp(): WebApiApplication {
    // An app without "icon" gives an empty list of sizes.
    val icons = optJSONArray("icon")
    // The !! is reached only when icons is non-null, because a null array gives zero sizes; a
    // missing width or height reads as 0.
    val sizes = List(icons?.length() ?: 0) { icons!!.getJSONObject(it).let { s -> WebImageSize(s.getString("url"), s.optInt("width"), s.optInt("height")) } }
    // id and title are required; the plain flags default to false, while is_installed and
    // is_recommended keep null through optFlag.
    return WebApiApplication(getLong("id"), getString("title"), WebImage(sizes), optInt("leaderboard_type"), optBoolean("calls_available"),
        optBoolean("demo"), optBoolean("is_game"), optFlag("is_installed"), optBoolean("is_favorite"), optFlag("is_recommended"),
        optBoolean("is_notifications_allowed"))
}

/**
 * A missing key or a JSON null gives null; any other value goes to getBoolean, which throws when
 * it is not a boolean or a "true"/"false" string.
 */
private fun JSONObject.optFlag(name: String): Boolean? = if (isNull(name)) null else getBoolean(name)

/** A call whose answer is 1 when done. */
abstract class AppFlagRequest(method: String, appId: Long) : ApiCallHelper<Boolean>(method) {
    // The superclass init runs before a subclass's init, so app_id is the first entry in the
    // ordered parameters.
    init {
        addLongParam("app_id", appId)
    }

    // Any answer other than 1 gives false; a missing or non-numeric "response" throws.
    override fun parse(responseJson: JSONObject) = responseJson.getInt("response") == 1
}

class AppBlockedRequest(appId: Long) : AppFlagRequest("apps.block", appId)

class AppEnabledRequest(appId: Long) : AppFlagRequest("apps.isEnabled", appId)

class AppFavoriteRequest(appId: Long) : AppFlagRequest("apps.addToFavorites", appId)

class AppMenuRequest(appId: Long) : AppFlagRequest("apps.addToMenu", appId)

/** Whether the app's texts are there in the user's language. */
class AppStrings(appId: Long) : AppFlagRequest("apps.checkAppStrings", appId)

/** Reports that an action suggestion was shown at [event]. */
class RationaleRequest(appId: Long, event: AppLifecycleEvent, actionType: String) : AppFlagRequest("apps.sendActionSuggestionEvent", appId) {
    init {
        // The event is sent by its value string.
        addStringParam("event", event.value)
        addStringParam("action", actionType)
    }
}

class AppByIdRequest(appId: Int) : ApiCallHelper<AppPreview>("apps.get") {
    init {
        addIntParam("app_id", appId)
    }

    /**
     * Only the first item is read; an empty items array throws.
     */
    override fun parse(responseJson: JSONObject) = responseJson.getJSONObject("response").getJSONArray("items").getJSONObject(0)
        .let { AppPreview(it.getLong("id"), it.getString("title")) }
}

class WebApiApplicationRequest(appId: Long, ref: String?, appFields: List<AppFields>?) : ApiCallHelper<WebApiApplication>("apps.get") {
    init {
        addLongParam("app_id", appId)
        addStringParam("ref", ref)
        // A null list leaves "fields" out, but an empty list sends an empty string, since
        // joinToString gives "".
        addStringParam("fields", appFields?.joinToString(",") { it.value })
    }

    override fun parse(responseJson: JSONObject) = responseJson.getJSONObject("response").getJSONArray("items").getJSONObject(0).toWebApp()
}

/** The app with the page to open for [url] (of [ownerId]'s page). */
class AppUrlRequest(appId: Long, url: String, ownerId: UserId, ref: String?) : ApiCallHelper<AppInfo>("apps.getEmbeddedUrl") {
    init {
        addLongParam("app_id", appId)
        addStringParam("url", url)
        addUserIdParam("owner_id", ownerId)
        addStringParam("ref", ref)
    }

    /**
     * view_url is required; the app object goes through toWebApp.
     */
    override fun parse(responseJson: JSONObject) = responseJson.getJSONObject("response")
        .let { AppInfo(it.getJSONObject("app").toWebApp(), it.getString("view_url")) }
}

/** The launch parameters of the app opened from [referrer] (in the group [groupId]). */
class PermissionRequestArgs(appId: Long, referrer: String, groupId: Long?) : ApiCallHelper<LaunchParams>("apps.getLaunchParams") {
    init {
        addLongParam("app_id", appId)
        addStringParam("ref", referrer)
        // group_id is sent only when a group is given.
        groupId?.let { addLongParam("group_id", it) }
    }

    override fun parse(responseJson: JSONObject) = LaunchParams(responseJson.getJSONObject("response").getString("url"))
}

/** Each of the asked scopes (comma-separated) with whether the user granted it to the app. */
class GrantedScopesRequest(appId: Long, scopes: String) : ApiCallHelper<Map<String, Boolean>>("apps.getGrantedScopes") {
    init {
        addLongParam("app_id", appId)
        addStringParam("scope", scopes)
    }

    override fun parse(responseJson: JSONObject): Map<String, Boolean> {
        val items = responseJson.getJSONObject("response").getJSONArray("items")
        // Each item gives one entry; when a scope appears twice, the later item's value wins.
        return List(items.length()) { items.getJSONObject(it) }.associate { it.getString("scope") to it.getBoolean("allowed") }
    }
}

/** The state of the app's permission [name]. */
class PermissionResult(appId: Long, name: String) : ApiCallHelper<Map<String, String>>("apps.getPermissionResult") {
    init {
        addLongParam("app_id", appId)
        addStringParam("name", name)
    }

    override fun parse(responseJson: JSONObject): Map<String, String> {
        val response = responseJson.getJSONObject("response")
        // Each key of the answer object becomes one entry, so an empty object gives an empty map.
        return response.keys().asSequence().associateWith { response.getString(it) }
    }
}

class SecretHashRequest(appId: Long, requestId: String?) : ApiCallHelper<AppsSecretHash>("apps.getSecretHash") {
    init {
        addLongParam("app_id", appId)
        addStringParam("request_id", requestId)
    }

    /**
     * The answer's sign is required; a missing one throws.
     */
    override fun parse(responseJson: JSONObject) = AppsSecretHash(responseJson.getJSONObject("response").getString("sign"))
}

/** The code the group's app widget runs, as the group would show it. */
class CallAppCodeRequest(groupId: Long, appId: Long, code: String, type: String) : ApiCallHelper<JSONObject>("apps.callAppCode") {
    init {
        addLongParam("group_id", groupId)
        addLongParam("app_id", appId)
        addStringParam("code", code)
        addStringParam("type", type)
    }

    /**
     * The widget's answer object is returned unparsed for the caller to read.
     */
    override fun parse(responseJson: JSONObject): JSONObject = responseJson.getJSONObject("response")
}

/** The game's leaderboard ([global] 1: all players, else the user's friends; [userResult] 1: with the user's row). */
class LeaderboardRequest(appId: Long, global: Int, userResult: Int) : ApiCallHelper<List<WebGameLeaderboard>>("apps.getLeaderboard") {
    /**
     * global and user_result are sent as the ints given, with no check.
     */
    init {
        addLongParam("app_id", appId)
        addIntParam("global", global)
        addIntParam("user_result", userResult)
    }

    override fun parse(responseJson: JSONObject): List<WebGameLeaderboard> {
        val response = responseJson.getJSONObject("response")
        val items = response.getJSONArray("items")
        return List(items.length()) { items.getJSONObject(it) }.map {
            // The same id is used for both the row and the user info it carries.
            val id = UserId(it.getLong("user_id"))
            // is_points is read from the response object, not from the item, so every row shares
            // it, and it is true when missing; a missing name reads as "", and the image has no
            // sizes.
            WebGameLeaderboard(id, it.getInt("place"), it.getInt("score"), response.optBoolean("is_points", true),
                WebUserShortInfo(id, it.optString("name"), WebImage(emptyList())))
        }
    }
}
