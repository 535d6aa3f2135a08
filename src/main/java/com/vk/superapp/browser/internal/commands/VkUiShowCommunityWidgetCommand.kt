/*
 * Opens a preview box for adding an app widget to a community and reports the user's answer back
 * to the page. execute reads six JSON fields and requests the widget preview and the group. These
 * are combined with Observable.zip, so the box opens only once both have emitted. It is opened
 * with request code 113, which onActivityResult matches to send success or USER_DENIED. A failure
 * of either request becomes an ACCESS_DENIED or INVALID_PARAMS event.
 */
package com.vk.superapp.browser.internal.commands

import android.app.Activity
import android.content.Intent
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.dto.RationaleRequest
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors
import io.reactivex.rxjava3.core.Observable
import org.json.JSONException
import org.json.JSONObject

internal class VkUiShowCommunityWidgetCommand : BaseCommand() {

    override fun execute(data: String?) {
        try {
            // A missing field makes its getter throw JSONException, caught below as INVALID_PARAMS
            // before any request starts.
            val jsonParams = JSONObject(data)
            val groupId = jsonParams.getLong("group_id")
            val widget = jsonParams.getString("type")
            val code = jsonParams.getString("code")
            val appId = jsonParams.getLong("app_id")
            val appName = jsonParams.getString("app_name")
            val appIcon = jsonParams.getString("app_icon")
            // With no disposables container nothing is requested and no event is sent.
            disposables?.let { disposable ->
                val getUserTokenForWidget = SuperappBridges
                    .superappApi
                    .app
                    .getWidgetPreview(groupId, appId, code, widget)
                val getGroup = SuperappBridges
                    .superappApi
                    .groups
                    .getGroup(groupId)
                // zip pairs the first emission of each source. If either fails, no pair is
                // produced and the error branch runs.
                val areGroupsAndTokenReady = Observable.zip(
                    getUserTokenForWidget,
                    getGroup
                ) { widgetJsonObject, webGroup ->
                    widgetJsonObject to webGroup
                }
                val widgetRequest = areGroupsAndTokenReady
                    .subscribe({
                        val (widgetJsonObject, webGroup) = it
                        val rationaleRequest =
                            RationaleRequest(
                                widgetJsonObject.toString(),
                                appName,
                                appIcon,
                                webGroup.name,
                                appId,
                                groupId,
                                code,
                                widget
                            )
                        // 113 must match the check in onActivityResult, or the box's answer is
                        // ignored.
                        SuperappBridges.superappUi.openCommunityWidgetPreviewBox(rationaleRequest, 113)
                    }, {
                        // An error that is not a VKApiExecutionException gives a null errorCode
                        // and INVALID_PARAMS. For that exception type, the choice between
                        // ACCESS_DENIED and INVALID_PARAMS follows A().
                        val apiException = it as? VKApiExecutionException
                        val errorCode = apiException?.p()
                        val error = if (apiException?.A() == true) {
                            VkAppsErrors.Client.ACCESS_DENIED
                        } else {
                            VkAppsErrors.Client.INVALID_PARAMS
                        }
                        bridge?.sendEventFailed(JsApiMethodType.SHOW_COMMUNITY_WIDGET_PREVIEW_BOX, error, errorCode)
                    })
                disposable.add(widgetRequest)
            }
        } catch (e: JSONException) {
            bridge?.sendEventFailed(JsApiMethodType.SHOW_COMMUNITY_WIDGET_PREVIEW_BOX, VkAppsErrors.Client.INVALID_PARAMS)
        }
    }

    /** The preview box's answer (the request code it was opened with): OK gives the result, a dismissal User denied. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results carrying any other request code are ignored here.
        if (requestCode != 113) return
        if (resultCode == Activity.RESULT_OK) {
            bridge?.sendEventSuccess(JsApiMethodType.SHOW_COMMUNITY_WIDGET_PREVIEW_BOX, JSONObject().put("result", true))
        } else {
            bridge?.sendEventFailed(JsApiMethodType.SHOW_COMMUNITY_WIDGET_PREVIEW_BOX, VkAppsErrors.Client.USER_DENIED)
        }
    }
}
