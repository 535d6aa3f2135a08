/*
 * Maps each group call to one API method and returns it as an Observable. The group id goes as a
 * named parameter, plus a user id or flag where the call needs one.
 */
package com.vk.superapp.api.contract

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.api.dto.group.WebGroupShortInfo
import com.vk.superapp.api.internal.extensions.apiCall
import io.reactivex.rxjava3.core.Observable

/** The group calls as the kit's own requests to the API server. */
class DefaultGroupsApi : GroupsApi {
    override fun getGroupShortInfo(groupId: Long): Observable<WebGroupShortInfo> =
        apiCall<WebGroupShortInfo>("groups.getShortInfo", "group_id" to groupId).toObservable()

    override fun leaveGroup(groupId: Long): Observable<Boolean> = apiCall<Boolean>("groups.leave", "group_id" to groupId).toObservable()

    /**
     * Sends the same groups.getById request as getById.
     */
    override fun getGroup(groupId: Long): Observable<WebGroup> = getById(groupId)

    override fun getById(groupId: Long): Observable<WebGroup> = apiCall<WebGroup>("groups.getById", "group_id" to groupId).toObservable()

    /**
     * The user id goes as its raw value.
     */
    override fun isMember(groupId: Long, userId: UserId): Observable<Boolean> =
        apiCall<Boolean>("groups.isMember", "group_id" to groupId, "user_id" to userId.value).toObservable()

    /**
     * not_sure is passed on exactly as the caller gives it.
     */
    override fun join(groupId: Long, notSure: Boolean): Observable<Boolean> =
        apiCall<Boolean>("groups.join", "group_id" to groupId, "not_sure" to notSure).toObservable()
}
