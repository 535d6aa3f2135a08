/*
 * Handles a web app's request to join a group. execute validates "group_id", then checkMembership
 * looks up whether the current user already belongs. Members get an immediate success of
 * {"result": true}. Non-members cause the group to be loaded: a closed group is rejected, and an
 * open one gets a join dialog whose callback receives this command. handleWebGroup performs the
 * actual join and reports the same success payload.
 */
package com.vk.superapp.browser.internal.commands

import androidx.fragment.app.Fragment
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors
import org.json.JSONException
import org.json.JSONObject

class VkUiJoinGroupCommand(private val fragment: Fragment) : BaseCommand() {

    override fun execute(data: String?) {
        try {
            // Malformed JSON throws JSONException, which the catch below turns into
            // INVALID_PARAMS.
            val json = JSONObject(data)
            if (!json.has("group_id")) {
                responder()?.sendError(
                    JsApiMethodType.JOIN_GROUP,
                    VkAppsErrors.Client.MISSING_PARAMS
                )
                return
            }
            // A value that cannot be read as a long, such as "abc", throws here and is also
            // reported as INVALID_PARAMS.
            val groupId = json.getLong("group_id")
            // Zero and negative ids are rejected, for example group_id -5.
            if (groupId <= 0) {
                responder()?.sendError(
                    JsApiMethodType.JOIN_GROUP,
                    VkAppsErrors.Client.INVALID_PARAMS
                )
                return
            }
            checkMembership(groupId)
        } catch (e: JSONException) {
            responder()?.sendError(
                JsApiMethodType.JOIN_GROUP,
                VkAppsErrors.Client.INVALID_PARAMS
            )
        }
    }

    private fun checkMembership(groupId: Long) {
        // The user id is read at request time and passed to the membership check.
        val authData = SuperappBridges.auth().getAuthData()
        disposables()?.add(
            SuperappBridges.api().groups.isMember(groupId, authData.userId)
                .subscribe(
                    { isMember ->
                        if (isMember) {
                            reportJoined()
                        } else {
                            fetchGroupForJoin(groupId)
                        }
                    },
                    {
                        val apiError = it as? VKApiExecutionException
                        // An API error with code 15 is reported as INVALID_PARAMS. Any other API
                        // error or non-API throwable goes back as a generic failure.
                        if (apiError?.code == 15) {
                            responder()?.sendError(
                                JsApiMethodType.JOIN_GROUP,
                                VkAppsErrors.Client.INVALID_PARAMS
                            )
                        } else {
                            responder()?.sendFailure(JsApiMethodType.JOIN_GROUP, it)
                        }
                    }
                )
        )
    }

    private fun fetchGroupForJoin(groupId: Long) {
        disposables()?.add(
            SuperappBridges.api().groups.getById(groupId)
                .subscribe(
                    { group ->
                        if (group.isClosed()) {
                            responder()?.sendError(
                                JsApiMethodType.JOIN_GROUP,
                                VkAppsErrors.Client.INVALID_PARAMS
                            )
                        } else {
                            showJoinDialog(group)
                        }
                    },
                    { responder()?.sendFailure(JsApiMethodType.JOIN_GROUP, it) }
                )
        )
    }

    private fun showJoinDialog(group: WebGroup) {
        val args = SuperappUiRouterBridge.DialogRequest.JoinGroup(group)
        // The callback holds this command and the group, so the join can be completed later.
        SuperappBridges.uiRouter().showDialog(args, JoinDialogCallback(this, group))
        analytics()?.trackEvent("join_group", "show")
    }

    private fun reportJoined() {
        val payload = JSONObject().apply {
            put("result", true)
        }
        responder()?.sendSuccess(
            JsApiMethodType.JOIN_GROUP,
            payload
        )
    }

    /**
     * This public entry point performs the join, and joinGroup does the work.
     */
    fun handleWebGroup(group: WebGroup) {
        joinGroup(group)
    }

    private fun joinGroup(group: WebGroup) {
        disposables()?.add(
            SuperappBridges.api().groups.join(group.id, false)
                .doOnNext {
                    SuperappBridges.onGroupJoined()
                }
                .subscribe(
                    { reportJoined() },
                    { responder()?.sendFailure(JsApiMethodType.JOIN_GROUP, it) }
                )
        )
    }
}
