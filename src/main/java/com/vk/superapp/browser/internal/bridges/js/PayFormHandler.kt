/*
 * Handles a web app's request to open a pay form: the core bridge checks the request, then on the
 * main thread demo apps get an access-denied error and other apps have their JSON parsed and
 * passed to the UI router. Failures go back to the web app as error messages for OPEN_PAY_FORM.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.features.JsVkPayCheckoutDelegate
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.utils.ThreadUtils
import org.json.JSONException
import org.json.JSONObject

class PayFormHandler(
    private val jsVkBrowserCoreBridge: JsVkBrowserCoreBridge,
    private val vkpayCheckoutDelegate: JsVkPayCheckoutDelegate
) {

    fun openPayForm(json: String) {
        // When checkRequest fails, this method returns without scheduling any work.
        if (!jsVkBrowserCoreBridge.checkRequest(JsApiMethodType.OPEN_PAY_FORM, json)) return

        ThreadUtils.runOnMainThread {
            // A missing delegate or app counts as not demo, so the form is still attempted.
            val demoGame = jsVkBrowserCoreBridge.getWebAppDelegate()?.getApp()?.isDemo() ?: false
            if (demoGame) {
                // Pay form is not available for this app
                val error = VkAppsErrors.Client.ACCESS_DENIED.toErrorJson()
                jsVkBrowserCoreBridge.sendErrorJson(JsApiMethodType.OPEN_PAY_FORM, error)
            } else {
                launchPayForm(json)
            }
        }
    }

    private fun launchPayForm(json: String) {
        try {
            val payFormParams = JSONObject(json)
            if (payFormParams.has("app_id") && payFormParams.has("action") && payFormParams.has("params")) {
                // With no web app delegate, nothing is shown and no reply is sent.
                jsVkBrowserCoreBridge.getWebAppDelegate()?.let { authBridge ->
                    val appId = payFormParams.optString("app_id")
                    val action = payFormParams.optString("action")
                    val params = authBridge.buildPayFormParams(payFormParams)
                    SuperappBridges.getUiRouter().showPayForm(appId, action, params)
                }
            } else {
                jsVkBrowserCoreBridge.sendError(JsApiMethodType.OPEN_PAY_FORM, VkAppsErrors.Client.MISSING_PARAMS)
            }
        } catch (e: JSONException) {
            // Malformed JSON yields INVALID_PARAMS, while valid JSON lacking any of app_id, action
            // or params yields MISSING_PARAMS.
            jsVkBrowserCoreBridge.sendError(JsApiMethodType.OPEN_PAY_FORM, VkAppsErrors.Client.INVALID_PARAMS)
        }
    }
}
