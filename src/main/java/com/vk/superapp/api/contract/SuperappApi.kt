package com.vk.superapp.api.contract

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.AppIntent
import com.vk.superapp.api.dto.app.RationaleDialogArgs
import com.vk.superapp.api.dto.app.ResolvingResult
import com.vk.superapp.api.dto.group.MessagesFromGroupStatus
import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.api.dto.group.WebGroupShortInfo
import com.vk.superapp.api.internal.requests.app.AppsSendRequest
import com.vk.superapp.api.internal.toObservable
import io.reactivex.rxjava3.core.Observable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The mini app's own calls to the platform (the part SuperappBridges.superappApi.app).
 */
interface SuperappAppApi {
    fun requestPermission(appId: Long, permission: String): Observable<Boolean>

    fun getAppPermissions(appId: Long): Observable<RationaleDialogArgs>

    fun getWidgetPreview(groupId: Long, appId: Long, code: String, type: String): Observable<JSONObject>

    fun getMessagesFromGroupStatus(groupId: Long, accessToken: String?, subscribeToIds: List<AppIntent>): Observable<MessagesFromGroupStatus>

    /** The app that a link (https://<host>/app<id>) names, with the page to open. */
    fun resolveApp(url: String): Observable<ResolvingResult>

    fun allowMessagesFromGroup(appId: Long, groupId: Long, intents: List<AppIntent>, key: String?): Observable<Boolean>

    // superapp2: the app's request (apps.sendRequest) to [targetUserId] with [message] under the key [ref].
    fun sendRequest(applicationId: Long, targetUserId: UserId, message: String, ref: String): Observable<Boolean> =
        AppsSendRequest(applicationId, targetUserId, message, ref).toObservable()
}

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
    fun getStorageRange(appId: Long, offset: Int, count: Int): Observable<JSONArray>

    fun getStorageKeys(keys: Array<String>, appId: Long): Observable<JSONArray>

    fun setStorageValue(key: String, value: String, appId: Long): Observable<Boolean>
}
