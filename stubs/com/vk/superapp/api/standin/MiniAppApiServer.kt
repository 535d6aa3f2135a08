// Stand-in for the mini-app platform's API server (apps, orders, surveys, groups, storage, account, users, translations
// methods), which can't be had: it keeps each user's state on this machine and answers every call from it.
package com.vk.superapp.api.standin

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.account.AccountProfile
import com.vk.superapp.api.dto.account.PhoneNumberInfo
import com.vk.superapp.api.dto.app.AppIntent
import com.vk.superapp.api.dto.app.WebImage
import com.vk.superapp.api.dto.group.MessagesFromGroupStatus
import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.api.dto.group.WebGroupShortInfo
import com.vk.superapp.api.dto.account.AccountToggles
import com.vk.superapp.bridges.SuperappApi
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/**
 * The server as one signed-in user ([userId], with [phoneNumber]) sees it.
 */
class MiniAppApiServer(private val userId: UserId, private val phoneNumber: String) : ApiServer {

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

    /** The user's profile as users.get gives it (its photo under each photo size asked for). */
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
     * One API method call as the endpoint receives it; every method but stats.trackEvents and the
     * anonymous toggles (account.getToggles) needs an access token.
     */
    override fun call(method: String, params: Map<String, String>): Any = synchronized(this) {
        if (method != "stats.trackEvents" && method != "account.getToggles" && params["access_token"].isNullOrEmpty()) {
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
                    .put("last_name", lastName).apply { params["fields"].orEmpty().split(",").filter { it.startsWith("photo_") }.forEach { put(it, photo100) } } else null
            })
            "account.getInfo" -> JSONObject().put("phone", phoneNumber)
            "account.getProfileInfo" -> AccountProfile(userId, firstName.orEmpty(), lastName.orEmpty(), phoneNumber, photo100)
            "account.getPhoneNumber" -> getPhoneNumber(param("request_id").toLong())
            "account.getToggles" -> AccountToggles(param("keys").split(",").mapNotNull { toggles[it] })
            "groups.getById" -> group(param("group_id").toLong())
            "groups.getShortInfo" -> group(param("group_id").toLong()).let { WebGroupShortInfo(it, flag(it.id in memberOf), WebImage(emptyList())) }
            "groups.isMember" -> param("user_id").toLong() == userId.value && param("group_id").toLong() in memberOf
            "groups.join" -> memberOf.add(group(param("group_id").toLong()).id)
            "groups.leave" -> memberOf.remove(param("group_id").toLong())
            "translations.translate" -> translate(JSONArray(param("texts")), param("translation_language"))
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
            else -> appCall(method, params, ::param) ?: throw ApiError(3, "Unknown method passed: $method")
        }
    }

    // The mini app's own calls (DefaultSuperappApi.App, surveys, personal data), each user's state kept here.
    private val favorites = HashSet<Long>()
    private val menu = HashSet<Long>()
    private val blocked = HashSet<Long>()
    private val recommended = HashSet<Long>()
    private val allowedApps = HashMap<Long, Boolean>()
    private val appGroups = HashMap<Long, MutableSet<Long>>()
    private val items = HashMap<Pair<Long, String>, Pair<String, Int>>()
    private val orders = HashMap<Int, List<String>>()
    private val scores = HashMap<Long, HashMap<Long, Int>>()
    private val surveys = HashMap<Long, Pair<Int, List<String>>>()
    private val discounts = HashMap<Long, Int>()
    private var lastId = 0

    /** The invitations sent through apps.invite, and the suggestion events reported (app, event, action). */
    val invites = ArrayList<Map<String, String>>()
    val suggestionEvents = ArrayList<Triple<Long, String, String>>()

    /** The host of the mini apps' pages. */
    var appsHost = "localhost"

    /** The platform's own suggestion for [appId] ([action] with its [message]), made until its event is reported. */
    fun suggest(appId: Long, action: String, message: String?) = synchronized(this) { suggested[appId] = action to message }

    private val suggested = HashMap<Long, Pair<String, String?>>()

    /** Set, the apps' suggestions show when the user leaves an app after this many seconds in it, not at its start. */
    var showOnCloseAfter: Long? = null

    /** The user's balance in votes. */
    var balance = 0

    /** An item (or, with the id "subscription<n>", a subscription) that the app [appId] sells. */
    fun addItem(appId: Long, itemId: String, title: String, price: Int) = synchronized(this) { items[appId to itemId] = title to price }

    fun setScore(appId: Long, userId: Long, score: Int) = synchronized(this) { scores.getOrPut(appId) { HashMap() }[userId] = score }

    /** A survey with [questions] waits for the user in [appId]. */
    fun addSurvey(appId: Long, surveyId: Int, questions: List<String>) = synchronized(this) { surveys[appId] = surveyId to questions }

    fun setDiscount(appId: Long, percent: Int, until: Int = 0) = synchronized(this) { discounts[appId] = percent; discountEnds[appId] = until }

    private val discountEnds = HashMap<Long, Int>()

    /** The best discount with its banner (its rules beside it) and the user's avatar. */
    private fun bestDiscount() = discounts.maxByOrNull { it.value }?.let { (app, percent) ->
        JSONObject().put("amount", percent).put("end_time", discountEnds[app] ?: 0)
            .put("banner", JSONObject().put("text", "$percent% off in App $app").put("url", "https://$appsHost/app$app/discount")
                .put("type", "personal_discount").put("rules_url", "https://$appsHost/app$app/discount/rules"))
            .put("user", profiles[userId.value]?.let { JSONObject().put("id", userId.value).put("name", it.optString("first_name")).put("photo", it.optString("photo_100")) })
    }

    // Each app as its developer set it up (title, game, leaderboard type, demo, calls); one not set up is "App <id>", a plain app.
    private val apps = HashMap<Long, JSONObject>()

    fun setApp(appId: Long, title: String, isGame: Boolean = false, leaderboardType: Int = 0, demo: Boolean = false, callsAvailable: Boolean = false) =
        synchronized(this) {
            apps[appId] = JSONObject().put("title", title).put("is_game", isGame).put("leaderboard_type", leaderboardType).put("demo", demo)
                .put("calls_available", callsAvailable)
        }

    /** The host that serves the platform's images (the apps' icons): the API endpoint's, once it serves this server. */
    var imagesHost = "localhost"

    /**
     * The app as the platform gives it: its setup, its icon, whether the user installed it (in the menu) and allowed its
     * notifications; whether a favourite and recommended only where [fields] asks for them.
     */
    private fun appJson(appId: Long, fields: String?) = JSONObject(apps[appId]?.toString() ?: """{"title": "App $appId"}""").put("id", appId)
        .put("icon", JSONArray().put(JSONObject().put("url", "http://$imagesHost/images/app_icon.png").put("width", ICON_SIZE).put("height", ICON_SIZE)))
        .put("is_installed", appId in menu)
        .put("is_notifications_allowed", suggestionEvents.any { it.first == appId && it.third == "notifications_auto_permission" })
        .apply {
            val asked = fields.orEmpty().split(",")
            if ("is_favorite" in asked) put("is_favorite", appId in favorites)
            if ("is_recommended" in asked) put("is_recommended", appId in recommended)
        }

    private fun item(appId: Long, itemId: String) = items[appId to itemId] ?: throw ApiError(100, "One of the parameters specified was missing or invalid: no item $itemId")

    private fun confirmHash(appId: Long, orderId: Int, item: String) = sha256("${userId.value}:$appId:$orderId:$item")

    /** The order [orderId] if [hash] confirms it. */
    private fun order(orderId: Int, hash: String?) = orders[orderId]?.takeIf { it[2] == hash }
        ?: throw ApiError(100, "One of the parameters specified was missing or invalid: confirm_hash")

    /** The intents as the requests send them: [{"name", "subscribe_ids"}]. */
    private fun intents(json: String) = JSONArray(json).let { all ->
        List(all.length()) { all.getJSONObject(it) }.map { i -> AppIntent(i.getString("name"), i.getJSONArray("subscribe_ids").let { ids -> List(ids.length(), ids::getInt) }) }
    }

    private fun flag(done: Boolean) = if (done) 1 else 0

    private fun appCall(method: String, params: Map<String, String>, param: (String) -> String): Any? {
        val appId by lazy { param("app_id").toLong() }
        return when (method) {
            "apps.get" -> JSONObject().put("items", JSONArray().put(appJson(appId, params["fields"])))
            "apps.getEmbeddedUrl" -> JSONObject().put("app", appJson(appId, params["fields"])).put("view_url", param("url") +
                (if ('?' in param("url")) "&" else "?") + "vk_app_id=$appId&vk_user_id=${userId.value}" + params["ref"]?.let { "&vk_ref=$it" }.orEmpty())
            "apps.getLaunchParams" -> JSONObject().put("url", "https://$appsHost/app$appId/index.html?vk_ref=${java.net.URLEncoder.encode(param("ref"), "UTF-8")}" +
                params["group_id"]?.let { "&vk_group_id=$it" }.orEmpty())
            "apps.checkInviteFriend" -> {
                val friend = profiles[param("user_id").toLong()] ?: throw ApiError(113, "Invalid user id")
                JSONObject().put("text", "${friend.getString("first_name")} invites you to App $appId")
                    .put("photo", JSONObject().put("url", friend.optString("photo_100")))
            }
            "apps.startCall" -> JSONObject().put("join_link", ("https://$appsHost/call/" + sha256("call:$appId:${++lastId}").take(16)).also { calls[it] = appId })
            "apps.addToGroup" -> flag(appGroups.getOrPut(appId) { HashSet() }.add(group(param("group_id").toLong()).id))
            "apps.setAllowed" -> { allowedApps[appId] = param("is_allowed") == "1"; 1 }
            "apps.setRecommended" -> flag(if (param("is_recommended") == "1") recommended.add(appId) else recommended.remove(appId))
            "apps.invite" -> flag(param("user_id").toLong() != userId.value && invites.add(params - "access_token" - "v"))
            "apps.block" -> flag(blocked.add(appId))
            "apps.isEnabled" -> flag(appId !in blocked)
            "apps.addToFavorites" -> flag(favorites.add(appId))
            "apps.addToMenu" -> flag(menu.add(appId))
            "apps.checkAppStrings" -> flag(appId > 0)
            "apps.sendActionSuggestionEvent" -> flag(suggestionEvents.add(Triple(appId, param("event"), param("action"))))
            // The platform's own suggestion comes first, then a personal discount, recommending the app, its shortcut; each is suggested until its event is reported.
            "apps.getActionSuggestion" -> {
                val reported = suggestionEvents.filter { it.first == appId }.map { it.third }
                val action = when {
                    suggested[appId]?.first?.let { it !in reported } == true -> suggested.getValue(appId).first
                    appId in discounts && "personal_discount" !in reported -> "personal_discount"
                    appId !in recommended && "recommend" !in reported -> "recommend"
                    appId !in menu && "add_to_main_screen" !in reported -> "add_to_main_screen"
                    else -> "none"
                }
                JSONObject().put("action", action).put("show_on_start", action != "none" && showOnCloseAfter == null)
                    .put("show_on_close", action != "none" && showOnCloseAfter != null).put("show_on_close_after", showOnCloseAfter)
                    .put("message", suggested[appId]?.takeIf { it.first == action }?.second
                        ?: if (action == "personal_discount") "https://$appsHost/app$appId/discount" else null)
            }
            "apps.getActionBanner" -> discounts[appId]?.let { JSONObject().put("text", "$it% off in App $appId").put("url", "https://$appsHost/app$appId/discount") }
                ?: throw ApiError(104, "Not found")
            "apps.getPersonalData" -> JSONObject().put("balance", balance).put("discount_percent", discounts.values.maxOrNull() ?: 0).put("discount", bestDiscount())
            "apps.getGameSubscription" -> {
                val id = param("subscription_id")
                val (title, price) = item(appId, "subscription$id")
                JSONObject().put("id", id.toInt()).put("title", title).put("price", price).put("is_primary", id == "1")
            }
            "orders.create", "orders.createSubscription" -> {
                val itemId = params["item"] ?: "subscription${param("subscription_id")}"
                item(appId, itemId)
                val orderId = params["order_id"]?.toInt() ?: ++lastId
                orders[orderId] = listOf(appId.toString(), itemId, confirmHash(appId, orderId, itemId))
                JSONObject().put("order_id", orderId).put("confirm_hash", orders.getValue(orderId)[2])
            }
            // No payment is taken here, so an order is never paid.
            "orders.confirm" -> order(param("order_id").toInt(), params["confirm_hash"]).run { JSONObject().put("order_id", param("order_id").toInt()).put("status", "not_paid") }
            "orders.confirmPayment" -> order(param("order_id").toInt(), params["confirm_hash"]).run { JSONObject().put("success", 0).put("status", "not_paid") }
            "orders.getOrderInfo" -> {
                val (title, price) = item(appId, param("item"))
                JSONObject().put("item", param("item")).put("title", title).put("price", price)
                    .apply { params["order_id"]?.takeIf { it.toInt() in orders }?.let { put("order_id", it.toInt()) } }
            }
            "apps.getGrantedScopes" -> JSONArray(param("scope").split(",").filter { it.isNotEmpty() }.map {
                JSONObject().put("scope", it).put("allowed", it in permissions[appId].orEmpty())
            }).let { JSONObject().put("items", it) }
            "apps.getPermissionResult" -> JSONObject().put("name", param("name"))
                .put("status", if (param("name") in permissions[appId].orEmpty()) "allowed" else "not_requested")
            "apps.getSecretHash" -> JSONObject().put("sign", sha256("${userId.value}:$appId:${params["request_id"].orEmpty()}"))
            "apps.callAppCode" -> JSONObject().put("group_id", param("group_id").toLong()).put("app_id", appId).put("type", param("type")).put("code", param("code"))
            "apps.getLeaderboard" -> {
                val rows = scores[appId].orEmpty().entries.sortedByDescending { it.value }
                    .filter { param("user_result") == "1" || it.key != userId.value }
                JSONObject().put("is_points", true).put("items", JSONArray(rows.mapIndexed { i, (id, score) ->
                    JSONObject().put("user_id", id).put("place", i + 1).put("score", score)
                        .put("name", (profiles[id] ?: if (id == userId.value) JSONObject().put("first_name", firstName) else null)?.optString("first_name").orEmpty())
                }))
            }
            "utils.resolveScreenName" -> {
                val (type, id) = SCREEN_NAME.matchEntire(param("screen_name"))?.destructured ?: throw ApiError(104, "Not found")
                JSONObject().put("type", mapOf("app" to "application", "club" to "group", "public" to "group", "id" to "user").getValue(type)).put("object_id", id.toLong())
            }
            "surveys.getSurveyData" -> {
                val survey = surveys[appId]
                JSONObject().put("has_survey", survey != null).apply {
                    if (param("check_response") == "0") put("survey_id", survey?.first).put("questions", JSONArray(survey?.second.orEmpty()))
                }
            }
            "apps.requestPermission" -> flag(requestPermission(appId, param("permission")))
            "apps.getPermissions" -> JSONObject().put("items", JSONArray(permissions[appId].orEmpty().toList()))
            "messages.isMessagesFromGroupAllowed" -> getMessagesFromGroupStatus(param("group_id").toLong(), intents(param("intents")))
                .let { JSONObject().put("is_allowed", it.isAllowed).put("intents", JSONArray(it.intents.map { i -> JSONObject().put("name", i.name).put("subscribe_ids", JSONArray(i.subscribeIds)) })) }
            "messages.allowMessagesFromGroup" -> allowedIntents.getOrPut(param("group_id").toLong()) { HashSet() }.addAll(intents(param("intents"))).let { 1 }
            "surveys.decline" -> flag(surveys.remove(appId) != null)
            else -> null
        }
    }

    fun setToggle(key: String, enabled: Boolean, value: String?) = synchronized(this) {
        toggles[key] = AccountToggles.Toggle(key, enabled, value)
    }

    private fun requestPermission(appId: Long, permission: String) = permissions.getOrPut(appId) { LinkedHashSet() }.add(permission)

    private fun getMessagesFromGroupStatus(groupId: Long, subscribeToIds: List<AppIntent>): MessagesFromGroupStatus {
        val allowed = allowedIntents[groupId]
        return MessagesFromGroupStatus(allowed != null, subscribeToIds.filter { allowed == null || it !in allowed })
    }

    private fun group(groupId: Long): WebGroup {
        if (groupId <= 0) throw ApiError(100, "One of the parameters specified was missing or invalid: no group $groupId")
        return WebGroup(groupId, "Group $groupId")
    }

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

    // The phrase book that the translations come from: by target language, each text's translation and its language.
    private val phrases = HashMap<String, HashMap<String, Pair<String, String>>>()

    /** [text] (in [from]) reads [translation] in [language]. */
    fun addPhrase(from: String, text: String, language: String, translation: String) =
        synchronized(this) { phrases.getOrPut(language) { HashMap() }[text] = translation to from }

    /** Each text in [language] (one not in the phrase book stays as it is), with the language of the first one known. */
    private fun translate(texts: JSONArray, language: String): SuperappApi.Translation {
        val book = phrases[language] ?: throw ApiError(100, "One of the parameters specified was missing or invalid: no translations into $language")
        val all = List(texts.length(), texts::getString)
        return SuperappApi.Translation(all.map { book[it]?.first ?: it }, all.firstNotNullOfOrNull { book[it]?.second })
    }

    // The calls started through apps.startCall, by join link.
    private val calls = HashMap<String, Long>()

    /** The app whose call [joinLink] joins, null for a link that no started call handed out. */
    fun callOf(joinLink: String): Long? = synchronized(this) { calls[joinLink] }

    /** The number, signed for the request it answers (the account part's phone call). */
    private fun getPhoneNumber(requestId: Long): PhoneNumberInfo {
        val sign = MessageDigest.getInstance("SHA-256").digest("${userId.value}:$phoneNumber:$requestId".toByteArray())
        return PhoneNumberInfo(phoneNumber, sign.joinToString("") { "%02x".format(it) })
    }

    private companion object {
        val SCREEN_NAME = Regex("(app|club|public|id)(\\d+)")

        /** The width and height of the apps' icon, app_icon.png. */
        const val ICON_SIZE = 96
    }
}
