/*
 * Declares the contracts through which a mini app reaches the platform: its app calls, group calls
 * and key-value storage. In SuperappAppApi, four calls build a request object and pass it to
 * toObservable, so they work without an override. Three calls are built from other calls:
 * getWidgetPreview uses callAppCode, sendActionSuggestionEvent uses sendLifecycleEvent, and
 * resolveApp chains resolveLink, getApp and getLaunchParams. Every other call defaults to
 * notGiven, which throws UnsupportedOperationException. An implementation must therefore override
 * a call, and also every call it builds on, before using it. GroupsApi and StorageApi have no
 * defaults at all.
 */
package com.vk.superapp.api.contract

import com.vk.api.generated.apps.dto.AppsStartCallResponseDto
import com.vk.api.generated.base.dto.BaseBoolIntDto
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.AppFields
import com.vk.superapp.api.dto.app.AppInfo
import com.vk.superapp.api.dto.app.AppLifecycleEvent
import com.vk.superapp.api.dto.app.AppPreview
import com.vk.superapp.api.dto.app.AppsSecretHash
import com.vk.superapp.api.dto.app.AutoBuyStatus
import com.vk.superapp.api.dto.app.GameSubscription
import com.vk.superapp.api.dto.app.LaunchParams
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.app.WebGameLeaderboard
import com.vk.superapp.api.dto.app.WebLinkInfo
import com.vk.superapp.api.dto.app.WebOrderInfo
import com.vk.superapp.api.dto.personal.PersonalBanner
import com.vk.superapp.api.dto.user.UserBanner
import com.vk.superapp.api.internal.requests.app.AddActionSuggestion
import com.vk.superapp.api.internal.requests.app.AllowMessagesFromGroupRequest
import com.vk.superapp.api.internal.requests.app.AppPermissionsRequest
import com.vk.superapp.api.internal.requests.app.AppRequestPermissionRequest
import com.vk.superapp.api.internal.requests.app.MessagesFromGroupStatusRequest
import com.vk.superapp.api.internal.toObservable
import com.vk.superapp.api.internal.requests.app.ConfirmResult
import com.vk.superapp.api.internal.requests.app.CreateSubscriptionResult
import com.vk.superapp.api.internal.requests.app.OrderConfirmation
import com.vk.superapp.api.internal.requests.app.OrdersCancelUserSubscription
import com.vk.superapp.api.dto.app.AppIntent
import com.vk.superapp.api.dto.app.RationaleDialogArgs
import com.vk.superapp.api.dto.app.ResolvingResult
import com.vk.superapp.api.dto.group.MessagesFromGroupStatus
import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.api.dto.group.WebGroupShortInfo
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import org.json.JSONArray
import org.json.JSONObject

/**
 * The mini app's own calls to the platform (the part SuperappBridges.superappApi.app).
 */
interface SuperappAppApi {
    /**
     * Builds an AppRequestPermissionRequest from the app id and the permission name, then turns it
     * into an Observable with toObservable.
     */
    fun requestPermission(appId: Long, permission: String): Observable<Boolean> = AppRequestPermissionRequest(appId, permission).toObservable()

    /**
     * Needs only the app id; the request object supplies everything else for the rationale dialog.
     */
    fun getAppPermissions(appId: Long): Observable<RationaleDialogArgs> = AppPermissionsRequest(appId).toObservable()

    /** The group's widget as the app's [code] of [type] draws it (the app's code called for the group). */
    fun getWidgetPreview(groupId: Long, appId: Long, code: String, type: String): Observable<JSONObject> =
        callAppCode(groupId, appId, code, type)

    /**
     * Only the group id and the intents reach MessagesFromGroupStatusRequest.
     */
    fun getMessagesFromGroupStatus(groupId: Long, accessToken: String?, subscribeToIds: List<AppIntent>): Observable<MessagesFromGroupStatus> =
        MessagesFromGroupStatusRequest(groupId, subscribeToIds).toObservable()

    /** The app that a link (https://<host>/app<id>) names, with the page to open. */
    fun resolveApp(url: String): Observable<ResolvingResult> = resolveLink(url, null).flatMap { link ->
        getApp(link.objectId, null, null).zipWith(getLaunchParams(link.objectId, url, null), ::ResolvingResult)
    }

    /**
     * All four arguments go into the request; key may be null.
     */
    fun allowMessagesFromGroup(appId: Long, groupId: Long, intents: List<AppIntent>, key: String?): Observable<Boolean> =
        AllowMessagesFromGroupRequest(appId, groupId, intents, key).toObservable()

    // The calls of DefaultSuperappApi.App, the kit's own requests to the API server.
    fun sendRequests(appId: Long, userIds: List<UserId>, requestKey: String?): Observable<Boolean> = notGiven()
    /**
     * From here on, each call is left to an implementation and throws
     * UnsupportedOperationException until it is overridden.
     */
    fun getAppInfoByUrl(appId: Long, url: String, ownerId: UserId, ref: String?): Observable<AppInfo> = notGiven()
    fun createOrder(appId: Long, itemId: String, orderId: Int?): Observable<CreateSubscriptionResult> = notGiven()
    fun createSubscription(appId: Long, subscriptionId: Int, orderId: Int?): Observable<CreateSubscriptionResult> = notGiven()
    fun checkInviteFriend(userId: UserId, appId: Long): Observable<UserBanner> = notGiven()
    /**
     * resolveApp calls this with the resolved app id, the whole link as referrer and a null group
     * id.
     */
    fun getLaunchParams(appId: Long, referrer: String, groupId: Long?): Observable<LaunchParams> = notGiven()
    fun getGrantedScopes(appId: Long, scopes: List<String>): Observable<Map<String, Boolean>> = notGiven()
    fun confirmOrder(appId: Long, orderId: Int, confirmHash: String): Observable<OrderConfirmation> = notGiven()
    fun sendRequest(appId: Long, userTo: UserId, message: String, requestKey: String): Observable<Boolean> = notGiven()
    /**
     * sendActionSuggestionEvent delegates here, so overriding this also defines that call.
     */
    fun sendLifecycleEvent(appId: Long, event: AppLifecycleEvent, actionType: String): Observable<Boolean> = notGiven()
    /** The suggestion's [actionType] was shown at [event] (the lifecycle event under the name its callers use). */
    fun sendActionSuggestionEvent(appId: Long, event: AppLifecycleEvent, actionType: String): Observable<Boolean> =
        sendLifecycleEvent(appId, event, actionType)
    fun confirmPayment(appId: Long, orderId: Int, confirmHash: String, autoBuyStatus: AutoBuyStatus): Observable<ConfirmResult> = notGiven()
    /**
     * Returns a Single rather than an Observable, so callers combine it with the Single operators;
     * getActionBanner, checkAppState, getSecretHash and setRecommended do the same.
     */
    fun startCall(appId: Long): Single<AppsStartCallResponseDto> = notGiven()
    fun addToGroup(appId: Long, groupId: Long, shouldSendPush: Boolean): Observable<Boolean> = notGiven()
    fun setAppAllowed(appId: Long, isAllowed: Boolean): Observable<BaseBoolIntDto> = notGiven()
    fun getActionSuggestion(appId: Long, url: String?): Observable<AddActionSuggestion> = notGiven()
    fun getGameSubscription(appId: Long, subscriptionId: Int): Observable<GameSubscription> = notGiven()
    /**
     * resolveApp calls this with a null ref. It takes the objectId of the answer as the app id,
     * whatever type the link names.
     */
    fun resolveLink(url: String, ref: String?): Observable<WebLinkInfo> = notGiven()
    /**
     * Takes the app id as an Int, while most calls here take a Long. A Long id above Int.MAX_VALUE
     * does not fit, and checkAppState has the same limit.
     */
    fun getAppById(appId: Int): Observable<AppPreview> = notGiven()
    fun cancelSubscription(appId: Long, subscriptionId: Int): Observable<OrdersCancelUserSubscription.CancelResult> = notGiven()
    /**
     * getWidgetPreview passes the group id, app id, code and type here unchanged.
     */
    fun callAppCode(groupId: Long, appId: Long, code: String, type: String): Observable<JSONObject> = notGiven()
    fun getActionBanner(appId: Long): Single<PersonalBanner> = notGiven()
    fun checkAppStrings(appId: Long): Observable<Boolean> = notGiven()
    fun getLeaderboard(appId: Long, global: Int, userResult: Int): Observable<List<WebGameLeaderboard>> = notGiven()
    fun checkAppState(appId: Int): Single<Boolean> = notGiven()
    fun getOrderInfo(appId: Long, itemId: String, orderId: Int?): Observable<WebOrderInfo> = notGiven()
    /**
     * resolveApp calls this with a null ref and null fields. Its result is zipped with
     * getLaunchParams, so resolveApp emits only once both calls have answered.
     */
    fun getApp(appId: Long, ref: String?, appFields: List<AppFields>?): Observable<WebApiApplication> = notGiven()
    fun getSecretHash(appId: Long, requestId: String?): Single<AppsSecretHash> = notGiven()
    fun isAppEnabled(appId: Long): Observable<Boolean> = notGiven()
    fun getPermissionResult(appId: Long, name: String): Observable<Map<String, String>> = notGiven()
    fun setRecommended(appId: Long, isRecommended: Boolean): Single<BaseBoolIntDto> = notGiven()
    fun inviteUser(userId: UserId, appId: Long, requestKey: String?): Observable<Boolean> = notGiven()
    fun addToFavorites(appId: Long): Observable<Boolean> = notGiven()
    fun addToMenu(appId: Long): Observable<Boolean> = notGiven()
    fun blockApp(appId: Long): Observable<Boolean> = notGiven()
}

/** A call that this part of the API doesn't make. */
private fun <T> notGiven(): T = throw UnsupportedOperationException("This API part gives no such call")

/**
 * Has no default bodies, so an implementation must provide all six calls.
 */
interface GroupsApi {
    fun getGroupShortInfo(groupId: Long): Observable<WebGroupShortInfo>

    fun leaveGroup(groupId: Long): Observable<Boolean>

    fun getGroup(groupId: Long): Observable<WebGroup>

    fun getById(groupId: Long): Observable<WebGroup>

    fun isMember(groupId: Long, userId: UserId): Observable<Boolean>

    fun join(groupId: Long, notSure: Boolean): Observable<Boolean>
}

/**
 * A mini app's key-value storage for the user (the names of GeneratedSuperappApi.Storage).
 */
interface StorageApi {
    /**
     * Reads a slice of the app's stored values: count entries starting at offset.
     */
    fun getStorageRange(appId: Long, offset: Int, count: Int): Observable<JSONArray>

    /**
     * Returns the stored values for exactly the keys named.
     */
    fun getStorageKeys(keys: Array<String>, appId: Long): Observable<JSONArray>

    /**
     * Emits true when the server saved the value under the key.
     */
    fun setStorageValue(key: String, value: String, appId: Long): Observable<Boolean>
}
