// Stand-in for the mini-app platform's API server (apps, groups, storage, account, users methods), which
// can't be had: it keeps each user's state on this machine and answers every call from it.
package com.vk.superapp.api.standin

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.contract.GroupsApi
import com.vk.superapp.api.contract.StorageApi
import com.vk.superapp.api.contract.SuperappAppApi
import com.vk.superapp.api.dto.account.PhoneNumberInfo
import com.vk.superapp.api.dto.app.AppIntent
import com.vk.superapp.api.dto.app.LaunchParams
import com.vk.superapp.api.dto.app.ResolvingResult
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.app.RationaleDialogArgs
import com.vk.superapp.api.dto.app.WebImage
import com.vk.superapp.api.dto.group.MessagesFromGroupStatus
import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.api.dto.group.WebGroupShortInfo
import com.vk.superapp.api.dto.account.AccountToggles
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/**
 * The server as one signed-in user ([userId], with [phoneNumber]) sees it.
 */
class MiniAppApiServer(private val userId: UserId, private val phoneNumber: String) :
    SuperappAppApi, GroupsApi, StorageApi {

    private val storage = HashMap<Long, LinkedHashMap<String, String>>()
    private val permissions = HashMap<Long, LinkedHashSet<String>>()
    private val memberOf = HashSet<Long>()
    private val allowedIntents = HashMap<Long, MutableSet<AppIntent>>()
    private val toggles = HashMap<String, AccountToggles.Toggle>()
    private val profiles = HashMap<Long, JSONObject>()
    private val revoked = HashSet<String>()

    /** The app requests sent through apps.sendRequest, as sent. */
    val sentRequests = ArrayList<Map<String, String>>()

    /** The stat events received through stats.trackEvents. */
    val statEvents = ArrayList<JSONObject>()

    /** The user's profile as users.get gives it. */
    var firstName: String? = null
    var lastName: String? = null
    var photo100: String? = null

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    /** The server no longer takes [accessToken] (it expired or the user revoked it). */
    fun revoke(accessToken: String) = synchronized(this) { revoked += accessToken }

    /** The public profile of the user [id] that users.get gives. */
    fun setProfile(id: Long, firstName: String, lastName: String, screenName: String) = synchronized(this) {
        profiles[id] = JSONObject().put("id", id).put("first_name", firstName).put("last_name", lastName)
            .put("screen_name", screenName)
    }

    /** A method call's failure: the API error code and message. */
    class ApiError(val code: Int, message: String) : Exception(message)

    /**
     * One API method call as the endpoint receives it; every method but stats.trackEvents needs an
     * access token.
     */
    fun call(method: String, params: Map<String, String>): Any = synchronized(this) {
        if (method != "stats.trackEvents" && params["access_token"].isNullOrEmpty()) {
            throw ApiError(5, "User authorization failed: no access_token passed.")
        }
        if (params["access_token"] in revoked) throw ApiError(5, "User authorization failed: access_token has expired.")
        fun param(name: String) = params[name] ?: throw ApiError(100, "One of the parameters specified was missing or invalid: $name is undefined")
        when (method) {
            "apps.sendRequest", "execute.appsSendRequests" -> {
                param("app_id")
                sentRequests += params - "access_token" - "v"
                1
            }
            "storage.get" -> storageGet(param("app_id").toLong(), params["keys"]?.split(",") ?: listOf(param("key")))
            "storage.getKeys" -> storageKeys(param("app_id").toLong(), params["offset"]?.toInt() ?: 0, params["count"]?.toInt() ?: Int.MAX_VALUE)
            "storage.set" -> if (storageSet(param("app_id").toLong(), param("key"), params["value"].orEmpty())) 1 else 0
            "statEvents.send", "statEvents.log", "statEvents.report", "statEvents.flush" -> {
                val events = org.json.JSONArray(param("events"))
                for (i in 0 until events.length()) statEvents += events.getJSONObject(i).put("method", method)
                1
            }
            // An exchange token for the user, bound to the token the call was signed with.
            "auth.getExchangeToken" -> JSONObject().put("users", JSONArray().put(
                JSONObject().put("user_id", userId.value).put("access_token", sha256("exchange:${userId.value}:${params["access_token"]}"))
            ))
            // The known profiles among the ids asked (the user's own when none are asked), in the order asked.
            "users.get" -> JSONArray((params["user_ids"]?.split(",")?.map { it.trim().toLongOrNull() } ?: listOf(userId.value)).mapNotNull {
                profiles[it] ?: if (it == userId.value) JSONObject().put("id", userId.value).put("first_name", firstName)
                    .put("last_name", lastName).apply { if ("photo_100" in params["fields"].orEmpty()) put("photo_100", photo100) } else null
            })
            "account.getInfo" -> JSONObject().put("phone", phoneNumber)
            "stats.trackEvents" -> {
                val events = org.json.JSONArray(param("events"))
                for (i in 0 until events.length()) statEvents += events.getJSONObject(i)
                1
            }
            // No subscription is ever paid for here, so there is none to cancel.
            "orders.cancelUserSubscription" -> {
                param("subscription_id")
                0
            }
            else -> throw ApiError(3, "Unknown method passed: $method")
        }
    }

    fun setToggle(key: String, enabled: Boolean, value: String?) = synchronized(this) {
        toggles[key] = AccountToggles.Toggle(key, enabled, value)
    }

    /** The toggles the server has for the keys asked; a key it doesn't have is left out. */
    fun getToggles(keys: List<String>): Single<AccountToggles> =
        Single.fromCallable { synchronized(this) { AccountToggles(keys.mapNotNull { toggles[it] }) } }

    private fun <T : Any> answer(call: () -> T): Observable<T> = Observable.fromCallable { synchronized(this) { call() } }

    override fun requestPermission(appId: Long, permission: String) =
        answer { permissions.getOrPut(appId) { LinkedHashSet() }.add(permission); true }

    override fun getAppPermissions(appId: Long) =
        answer { RationaleDialogArgs(permissions[appId].orEmpty().toList(), null, null, null) }

    /** The widget as the group would show it: its type and code, for the group and app asked. */
    override fun getWidgetPreview(groupId: Long, appId: Long, code: String, type: String) =
        answer { JSONObject().put("group_id", groupId).put("app_id", appId).put("type", type).put("code", code) }

    override fun getMessagesFromGroupStatus(groupId: Long, accessToken: String?, subscribeToIds: List<AppIntent>) =
        answer {
            val allowed = allowedIntents[groupId]
            MessagesFromGroupStatus(allowed != null, subscribeToIds.filter { allowed == null || it !in allowed })
        }

    /** A link https://<host>/app<id> names the app <id>; its page is at https://<host>/app<id>/index.html. */
    override fun resolveApp(url: String) = answer {
        val uri = java.net.URI(url)
        val appId = APP_PATH.matchEntire(uri.path.orEmpty())?.groupValues?.get(1)?.toLong()
            ?: throw IllegalArgumentException("no app at $url")
        ResolvingResult(WebApiApplication(appId, "App $appId"), LaunchParams("https://${uri.host}/app$appId/index.html"))
    }

    override fun allowMessagesFromGroup(appId: Long, groupId: Long, intents: List<AppIntent>, key: String?) =
        answer { allowedIntents.getOrPut(groupId) { HashSet() }.addAll(intents); true }

    private fun group(groupId: Long): WebGroup {
        require(groupId > 0) { "no group $groupId" }
        return WebGroup(groupId, "Group $groupId")
    }

    override fun getGroupShortInfo(groupId: Long) =
        answer { WebGroupShortInfo(group(groupId), if (groupId in memberOf) 1 else 0, WebImage(emptyList())) }

    override fun leaveGroup(groupId: Long) = answer { memberOf.remove(groupId) }

    override fun getGroup(groupId: Long) = answer { group(groupId) }

    override fun getById(groupId: Long) = answer { group(groupId) }

    override fun isMember(groupId: Long, userId: UserId) = answer { userId == this.userId && groupId in memberOf }

    override fun join(groupId: Long, notSure: Boolean) = answer { group(groupId); memberOf.add(groupId) }

    override fun getStorageRange(appId: Long, offset: Int, count: Int) = answer { storageKeys(appId, offset, count) }

    override fun getStorageKeys(keys: Array<String>, appId: Long) = answer { storageGet(appId, keys.toList()) }

    override fun setStorageValue(key: String, value: String, appId: Long) = answer { storageSet(appId, key, value) }

    private fun storageKeys(appId: Long, offset: Int, count: Int) = JSONArray(storage[appId].orEmpty().keys.drop(offset).take(count))

    /** Each key with its value; a key never set has "". */
    private fun storageGet(appId: Long, keys: List<String>) =
        JSONArray(keys.map { JSONObject().put("key", it).put("value", storage[appId]?.get(it).orEmpty()) })

    /** An empty value removes the key. */
    private fun storageSet(appId: Long, key: String, value: String): Boolean {
        val values = storage.getOrPut(appId) { LinkedHashMap() }
        if (value.isEmpty()) values.remove(key) else values[key] = value
        return true
    }

    /** The number, signed for the request it answers (the account part's phone call). */
    fun getPhoneNumber(requestId: Long) = answer {
        val sign = MessageDigest.getInstance("SHA-256").digest("${userId.value}:$phoneNumber:$requestId".toByteArray())
        PhoneNumberInfo(phoneNumber, sign.joinToString("") { "%02x".format(it) })
    }

    private companion object {
        val APP_PATH = Regex("/app(\\d+)/?")
    }
}
