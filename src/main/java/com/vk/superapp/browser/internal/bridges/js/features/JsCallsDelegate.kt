/*
 * Handles three call requests from a web app's JS bridge: starting a call, reporting whether a
 * call is active, and joining one by link. Each handler first validates the request through the
 * bridge. It then requires the presenter's app to report calls as available. It answers through
 * the bridge with a success JSON, an error code or a throwable. Starting goes through the superapp
 * API asynchronously, while status and join use the calls bridge. While the presenter is null,
 * start and status reply with UNSUPPORTED_PLATFORM and join sends no reply.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.api.generated.apps.dto.AppsStartCallResponseDto
import com.vk.superapp.browser.internal.bridges.JsApiEvent
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.browser.internal.delegates.BrowserPresenter
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.errors.VkAppsErrors
import org.json.JSONException
import org.json.JSONObject

class JsCallsDelegate(
    private val bridge: JsVkBrowserCoreBridge,
    private var presenter: BrowserPresenter?
) {

    fun startCall(params: String?) {
        if (!bridge.checkMethod(JsApiMethodType.CALL_START, params)) {
            return
        }
        // A null presenter or app counts as calls being unavailable, so the web app gets
        // UNSUPPORTED_PLATFORM rather than no answer.
        val callsAvailable = presenter?.app?.isCallsAvailable() ?: false
        if (!callsAvailable) {
            bridge.sendError(JsApiMethodType.CALL_START, VkAppsErrors.Client.UNSUPPORTED_PLATFORM)
            return
        }

        try {
            // Without a view the request ends here and no response of any kind is sent.
            val appInfo = presenter?.view ?: return

            // With no appId nothing is sent. Otherwise success replies with the API's join_link
            // plus result true, and any request error goes to sendThrowable.
            presenter?.appId?.let { appId ->
                SuperappBridges.api().calls().startCall(appId).subscribe(
                    { resp: AppsStartCallResponseDto ->
                        JSONObject().apply {
                            put("join_link", resp.joinLink)
                            put("result", true)
                        }.run {
                            bridge.sendSuccess(JsApiMethodType.CALL_START, this)
                        }
                    },
                    { throwable ->
                        bridge.sendThrowable(JsApiMethodType.CALL_START, throwable)
                    }
                )
            }
        } catch (e: JSONException) {
            bridge.sendThrowable(JsApiMethodType.CALL_START, e)
        }
    }

    fun getStatus(params: String?) {
        if (!bridge.checkMethod(JsApiMethodType.CALL_GET_STATUS, params)) {
            return
        }
        val callsAvailable = presenter?.app?.isCallsAvailable() ?: false
        if (!callsAvailable) {
            bridge.sendError(JsApiMethodType.CALL_GET_STATUS, VkAppsErrors.Client.UNSUPPORTED_PLATFORM)
            return
        }

        presenter?.appId?.let { appId ->
            JSONObject().apply {
                // is_active is read synchronously from the calls bridge for this app id, so the
                // reply is sent before the method returns.
                put("is_active", SuperappBridges.callsBridge().isCallActive(appId))
                put("result", true)
            }.run {
                bridge.sendSuccess(JsApiMethodType.CALL_GET_STATUS, this)
            }
        }
    }

    fun joinCall(params: String?) {
        // Unlike the other handlers, appId is checked before validation, so with no presenter or
        // app id the request gets no reply at all.
        presenter?.appId?.let { appId ->
            if (!bridge.checkMethod(JsApiMethodType.CALL_JOIN, params)) {
                return
            }
            val callsAvailable = presenter?.app?.isCallsAvailable() ?: false
            if (!callsAvailable) {
                bridge.sendError(JsApiMethodType.CALL_JOIN, VkAppsErrors.Client.UNSUPPORTED_PLATFORM)
                return
            }

            val joinLink = try {
                // Null params give null, and a missing key gives an empty string from optString.
                // Both are rejected below as MISSING_PARAMS.
                params?.let { JSONObject(it).optString("join_link") }
            } catch (e: JSONException) {
                bridge.sendThrowable(JsApiMethodType.CALL_JOIN, e)
                return
            }
            if (joinLink.isNullOrEmpty()) {
                bridge.sendError(JsApiMethodType.CALL_JOIN, VkAppsErrors.Client.MISSING_PARAMS)
                return
            }
            // Only one call at a time: if any call is already active, the join is refused with
            // CUSTOM_ERROR.
            if (SuperappBridges.callsBridge().hasActiveCall()) {
                bridge.sendError(JsApiMethodType.CALL_JOIN, VkAppsErrors.Client.CUSTOM_ERROR)
                return
            }

            // The same settings object, with reason general, is sent with both the call-left and
            // call-finished events.
            val callSettings = JSONObject().apply {
                put("reason", "general")
            }
            // The second callback, passed for the permission request, answers with USER_DENIED.
            SuperappBridges.callsBridge().requestCallPermissions(
                {
                    SuperappBridges.callsBridge().joinCall(
                        appId,
                        joinLink,
                        CallEventsListener(
                            {
                                // The call screen opens only while the bridge still has a context,
                                // but success is reported either way.
                                bridge.context?.let {
                                    SuperappBridges.callsBridge().openCallScreen(it)
                                }

                                JSONObject().apply {
                                    put("result", true)
                                }.run {
                                    bridge.sendSuccess(JsApiMethodType.CALL_JOIN, this)
                                }
                            },
                            {
                                bridge.sendError(JsApiMethodType.CALL_JOIN, VkAppsErrors.Client.ACCESS_DENIED)
                            },
                            {
                                // These callbacks emit bridge events rather than method replies,
                                // each carrying callSettings.
                                bridge.sendEvent(JsApiEvent.CALL_LEFT, callSettings)
                            },
                            {
                                bridge.sendEvent(JsApiEvent.CALL_FINISHED, callSettings)
                            }
                        )
                    )
                },
                {
                    bridge.sendError(JsApiMethodType.CALL_JOIN, VkAppsErrors.Client.USER_DENIED)
                }
            )
        }
    }

    /**
     * Replaces the presenter used by every later handler call. Its parameter is non-null, so it
     * cannot reset the presenter to null.
     */
    fun setPresenter(presenter: BrowserPresenter) {
        this.presenter = presenter
    }
}
