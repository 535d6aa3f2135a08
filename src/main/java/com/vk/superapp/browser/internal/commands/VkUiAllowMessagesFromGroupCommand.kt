/*
 * Handles a mini app's request to let a group send it messages; the request arrives either as a
 * JSON string or as a typed payload. Both paths build Params, store them in a field and call
 * processAllowRequest, which asks the API for the group's messages status. If the status already
 * counts as allowed, the success event goes out at once. Otherwise, when the bridge permits the
 * request, the group is loaded, a dialog offers the requested intents, and the user's choice is
 * sent to the API before success is reported. Each failing step, from bad parameters to network
 * errors, answers the bridge with a failed event.
 */
package com.vk.superapp.browser.internal.commands

import com.vk.core.extensions.optStringOrNull
import com.vk.core.extensions.toArrayList
import com.vk.core.extensions.toStringList
import com.vk.superapp.api.dto.app.AppIntent
import com.vk.superapp.api.dto.group.MessagesFromGroupStatus
import com.vk.superapp.api.dto.group.WebGroup
import com.vk.superapp.base.js.bridge.BridgeData
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.internal.bridges.ClientErrorFactory
import com.vk.superapp.js.bridge.events.AllowMessagesFromGroupEvent
import com.vk.superapp.js.bridge.events.AllowMessagesFromGroupPayload
import com.vk.superapp.js.bridge.events.AllowMessagesFromGroupResponse
import com.vk.superapp.js.bridge.events.EventNames
import org.json.JSONException
import org.json.JSONObject

internal class VkUiAllowMessagesFromGroupCommand(private val appId: Long) : BaseCommand() {
    /**
     * Holds the latest request. The dialog and the final API call read it later, so a newer
     * request arriving in the meantime replaces what they use.
     */
    private var params: Params? = null

    override fun handleJsonRequest(request: String) {
        try {
            val jsonObject = JSONObject(request)
            // A missing group_id fails at once with an invalid-params error.
            if (!jsonObject.has("group_id")) {
                bridge?.let { responder ->
                    responder.sendEventFailed(EventNames.AllowMessagesFromGroup, AllowMessagesFromGroupEvent(
                        error = ClientErrorFactory.createInvalidParamsError(
                            eventName = EventNames.AllowMessagesFromGroup,
                            responder = responder,
                        )
                    ))
                }
                return
            }

            // Absent intents become an empty list, while absent subscribe_ids stay null for
            // AppIntent.parse.
            val intents = jsonObject.optJSONArray("intents")?.toStringList().orEmpty()
            val subscribeIds = jsonObject.optJSONArray("subscribe_ids")?.toArrayList()
            val intentsWithSubscribeIds = AppIntent.parse(intents, subscribeIds)
            val key = jsonObject.optStringOrNull("key")
            // getLong throws JSONException when group_id cannot be read as a number, and the catch
            // below turns that into the same invalid-params error.
            params = Params(jsonObject.getLong("group_id"), intentsWithSubscribeIds, key)
            // params was set on the line above, so this reads the freshly parsed group id.
            processAllowRequest(params?.groupId ?: return)
        } catch (e: JSONException) {
            bridge?.let { responder ->
                responder.sendEventFailed(EventNames.AllowMessagesFromGroup, AllowMessagesFromGroupEvent(
                    error = ClientErrorFactory.createInvalidParamsError(
                        eventName = EventNames.AllowMessagesFromGroup,
                        responder = responder,
                    )
                ))
            }
        }
    }

    override fun handleEvent(request: BridgeData) {
        (request as AllowMessagesFromGroupPayload).run {
            // The request must be an AllowMessagesFromGroupPayload; any other type throws on the
            // cast.
            val params = Params(groupId, AppIntent.parse(intents.orEmpty(), subscribeIds), key)
            this@VkUiAllowMessagesFromGroupCommand.params = params
            processAllowRequest(groupId)
        }
    }

    private fun processAllowRequest(groupId: Long) {
        val authData = SuperappBridges.auth.getAuthData()
        val params = params ?: return

        // Ids of zero or below are rejected before any network call.
        if (groupId < 1L) {
            bridge?.let { responder ->
                responder.sendEventFailed(EventNames.AllowMessagesFromGroup, AllowMessagesFromGroupEvent(
                    error = ClientErrorFactory.createInvalidParamsError(
                        eventName = EventNames.AllowMessagesFromGroup,
                        responder = responder,
                    )
                ))
            }
        } else {
            // If disposables is null, the safe call skips its argument, so the status request is
            // never made.
            disposables?.add(SuperappBridges.api.app
                .getMessagesFromGroupStatus(
                    groupId = groupId,
                    accessToken = authData.accessToken,
                    subscribeToIds = params.intents
                ).subscribe({
                    if (isAlreadyAllowed(params, it)) {
                        sendAllowedEvent()
                    } else {
                        val allowMessagesFromGroupRequest = AllowMessagesFromGroupRequest()
                        // When the bridge does not permit the request, no event is sent from here.
                        if (bridge?.isRequestAllowed(allowMessagesFromGroupRequest) == true) {
                            requestGroupDialog(groupId, it)
                        }
                    }
                }, {
                    bridge?.let { responder ->
                        responder.sendEventFailed(EventNames.AllowMessagesFromGroup, AllowMessagesFromGroupEvent(
                            error = ClientErrorFactory.createError(
                                eventName = EventNames.AllowMessagesFromGroup,
                                responder = responder,
                                ex = it,
                            )
                        ))
                    }
                }))
        }
    }

    private fun requestGroupDialog(groupId: Long, groupStatus: MessagesFromGroupStatus) {
        // The loaded group is passed to the dialog and later supplies the id for the subscribe
        // call.
        disposables?.add(SuperappBridges.api.groups.getById(groupId)
            .subscribe({
                showAllowMessagesDialog(it, groupStatus)
            }, {
                bridge?.let { responder ->
                    responder.sendEventFailed(EventNames.AllowMessagesFromGroup, AllowMessagesFromGroupEvent(
                        error = ClientErrorFactory.createError(
                            eventName = EventNames.AllowMessagesFromGroup,
                            responder = responder,
                            ex = it,
                        )
                    ))
                }
            }))
    }

    private fun showAllowMessagesDialog(group: WebGroup, groupStatus: MessagesFromGroupStatus) {
        val params = params ?: return

        // Only intents that were both requested and present in the status are offered, each
        // starting as false. For example, requested [A, B] and status [B, C] give {B: false}.
        val events = params.intents.intersect(groupStatus.intents)
            .associateWith { false }

        // Confirming passes the user's chosen intents to subscribeGroupIntents; the other callback
        // reports that the user denied.
        SuperappBridges.ui.showAllowMessagesFromGroupDialog(
            group,
            events,
            { intents -> subscribeGroupIntents(group, intents) }
        ) { bridge?.sendUserDeniedError(EventNames.AllowMessagesFromGroup) }
        analytics?.logEvent("allow_messages_from_group", "show")
    }

    private fun subscribeGroupIntents(group: WebGroup, intents: List<AppIntent>) {
        disposables?.add(SuperappBridges.api.app
            .allowMessagesFromGroup(
                appId = appId,
                groupId = group.id,
                intents = intents,
                key = params?.key
            ).subscribe({
                sendAllowedEvent()
            }, {
                bridge?.let { responder ->
                    responder.sendEventFailed(EventNames.AllowMessagesFromGroup, AllowMessagesFromGroupEvent(
                        error = ClientErrorFactory.createError(
                            eventName = EventNames.AllowMessagesFromGroup,
                            responder = responder,
                            ex = it,
                        )
                    ))
                }
            }))
    }

    /**
     * Reached both when the status is already allowed and after a successful subscribe, and logs
     * the allow analytics event in either case.
     */
    private fun sendAllowedEvent() {
        bridge?.sendEventSucceeded(
            EventNames.AllowMessagesFromGroup,
            AllowMessagesFromGroupResponse(result = AllowMessagesFromGroupResponse.Data(true))
        )
        analytics?.logEvent("allow_messages_from_group", "allow")
    }

    /**
     * True only when the flag says allowed and no requested intent appears in the status intents.
     * For example, allowed with requested [A] and status [] skips the dialog, while status [A]
     * shows it.
     */
    private fun isAlreadyAllowed(params: Params, groupStatus: MessagesFromGroupStatus) =
        groupStatus.isAllowed && params.intents.intersect(groupStatus.intents).isEmpty()

    private data class Params(
        val groupId: Long,
        val intents: List<AppIntent>,
        val key: String?
    )
}
