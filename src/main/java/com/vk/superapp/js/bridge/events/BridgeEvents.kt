/*
 * Defines typed bridge events. Failure events hand a client error to JsBridgeEvent, while the
 * result events pass null and expose a {"result": Boolean} holder through result. The payload
 * class maps the page's JSON keys with Gson's SerializedName.
 */
package com.vk.superapp.js.bridge.events

import com.google.gson.annotations.SerializedName
import com.vk.superapp.base.js.bridge.BridgeData
import com.vk.superapp.base.js.bridge.JsBridgeEvent
import com.vk.superapp.base.js.bridge.Responses

/**
 * Failure of VKWebAppAllowMessagesFromGroup; callers name the error [error] or [clientError].
 */
class AllowMessagesFromGroupEvent(
    error: Responses.ClientError? = null,
    clientError: Responses.ClientError? = error
) : JsBridgeEvent(clientError)

/**
 * As with AllowMessagesFromGroupEvent, clientError falls back to error; when both are given, only
 * clientError reaches JsBridgeEvent.
 */
class AddToFavoritesEvent(
    error: Responses.ClientError? = null,
    clientError: Responses.ClientError? = error
) : JsBridgeEvent(clientError)

/**
 * For example, AddToHomeScreenEvent(error = e) and AddToHomeScreenEvent(clientError = e) both hand
 * e on.
 */
class AddToHomeScreenEvent(
    error: Responses.ClientError? = null,
    clientError: Responses.ClientError? = error
) : JsBridgeEvent(clientError)

/**
 * The request of VKWebAppAllowMessagesFromGroup as the page sends it.
 */
class AllowMessagesFromGroupPayload(
    @SerializedName("group_id") val groupId: Long,
    @SerializedName("intents") val intents: List<String>? = null,
    @SerializedName("subscribe_ids") val subscribeIds: ArrayList<Int>? = null,
    @SerializedName("key") val key: String? = null,
    @SerializedName("request_id") override val requestId: String? = null
) : BridgeData

/**
 * The answer of VKWebAppAllowMessagesFromGroup: {"result": true}.
 */
class AllowMessagesFromGroupResponse(override val result: Data) : JsBridgeEvent(null) {
    /**
     * The holder that the constructor's overriding result takes.
     */
    class Data(@SerializedName("result") val result: Boolean)
}

// The answers of VKWebAppAddToHomeScreen ({"result": added}) and VKWebAppRecommend ({"result": recommended}).
class AddToHomeScreenResultEvent(val args: Args) : JsBridgeEvent(null) {
    /**
     * The getter returns args itself, so result and args are the same object.
     */
    override val result get() = args

    class Args(@SerializedName("result") val result: Boolean)
}

class PermissionRequestArgs(val params: Params) : JsBridgeEvent(null) {
    /**
     * As in AddToHomeScreenResultEvent, result is the params object itself.
     */
    override val result get() = params

    class Params(@SerializedName("result") val result: Boolean)
}
