/*
 * Turns the user's answer to a request dialog into a SHOW_REQUEST_BOX result for the web app.
 * Confirming sends the request to the server and reports either success or the server's error.
 * Cancelling, or dismissing without any answer, reports USER_DENIED. The cancelled flag links the
 * callbacks, so onConfirm or onCancel followed by onDismiss still yields a single result.
 */
package com.vk.superapp.browser.ui

import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.user.WebUserShortInfo
import com.vk.superapp.bridges.SuperappUiRouterBridge
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.extensions.withProgress
import org.json.JSONObject

class RequestDialogListener(
    private val owner: VkBrowserView,
    private val application: WebApiApplication,
    private val userInfo: WebUserShortInfo,
    private val message: String,
    private val ref: String
) : SuperappUiRouterBridge.RequestDialogCallback {

    // Set once the user has answered, so a later dismiss is not reported as a denial
    private var cancelled = false

    override fun onConfirm() {
        // Set before the request starts, so a dismiss that arrives while the request runs does not
        // also send a denial.
        cancelled = true
        owner.disposables.add(
            superappApi
                .app
                .sendRequest(
                    appId = application.id,
                    userTo = userInfo.userId,
                    message = message,
                    requestKey = ref
                )
                .withProgress(owner.hostContext)
                .subscribe(
                    {
                        owner.browser.sendSuccess(
                            JsApiMethodType.SHOW_REQUEST_BOX,
                            JSONObject()
                                .put("success", true)
                        )
                    },
                    {
                        // Request failures go back as VkAppsErrors.fromThrowable output, not as
                        // USER_DENIED.
                        owner.browser.sendError(JsApiMethodType.SHOW_REQUEST_BOX, VkAppsErrors.fromThrowable(it))
                    }
                )
        )
    }

    override fun onCancel() {
        cancelled = true
        owner.browser.sendClientError(JsApiMethodType.SHOW_REQUEST_BOX, VkAppsErrors.Client.USER_DENIED)
    }

    override fun onDismiss() {
        if (!cancelled) {
            owner.browser.sendClientError(JsApiMethodType.SHOW_REQUEST_BOX, VkAppsErrors.Client.USER_DENIED)
        }
    }

}
