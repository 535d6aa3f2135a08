package com.vk.superapp.api.contract

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.account.PhoneNumberInfo
import com.vk.superapp.api.dto.app.AppIntent
import com.vk.superapp.api.dto.app.RationaleDialogArgs
import com.vk.superapp.api.dto.group.MessagesFromGroupStatus
import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.api.dto.group.WebGroupShortInfo
import io.reactivex.rxjava3.core.Observable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The mini-app platform's API, in parts; callers reach each part as a property or a getter.
 */
class SuperappApi(
    @get:JvmName("app") val app: SuperappAppApi,
    val groups: GroupsApi,
    @get:JvmName("storage") val storage: StorageApi,
    val account: AccountApi
) {
    fun getApp(): SuperappAppApi = app

    fun getStorage(): StorageApi = storage
}

interface SuperappAppApi {
    fun requestPermission(appId: Long, permission: String): Observable<Boolean>

    fun getAppPermissions(appId: Long): Observable<RationaleDialogArgs>

    fun getWidgetPreview(groupId: Long, appId: Long, code: String, type: String): Observable<JSONObject>

    fun getMessagesFromGroupStatus(groupId: Long, accessToken: String?, subscribeToIds: List<AppIntent>): Observable<MessagesFromGroupStatus>

    fun allowMessagesFromGroup(appId: Long, groupId: Long, intents: List<AppIntent>, key: String?): Observable<Boolean>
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

interface AccountApi {
    fun getPhoneNumber(requestId: Long): Observable<PhoneNumberInfo>
}
