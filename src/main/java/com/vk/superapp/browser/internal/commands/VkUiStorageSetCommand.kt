/*
 * Handles a web app's request to store one key/value pair. It reads key, value and app id from the
 * JSON message, calls the superapp storage API, and replies with the Boolean outcome under
 * "result" or with an error. Missing parameters are reported as invalid params, and failures of
 * the storage call as an unknown error.
 */
package com.vk.superapp.browser.internal.commands

import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors
import io.reactivex.rxjava3.core.Observable
import org.json.JSONException
import org.json.JSONObject

internal class VkUiStorageSetCommand : BaseCommand() {

    override fun handleMessage(json: String) {
        try {
            val jsonObject = JSONObject(json)
            // Key and value are read first with getString, so if either is missing a JSONException
            // is thrown before any app id lookup or storage call.
            val key: String = jsonObject.getString(REQUEST_KEY_KEY)
            val value: String = jsonObject.getString(REQUEST_KEY_VALUE)
            // The attached app bridge's id wins, and the JSON "app_id" is required only when no
            // app bridge is available.
            val appId: Long = bridge?.getAppBridge()?.appId ?: jsonObject.getLong(REQUEST_KEY_APP_ID)

            // The request id is taken before subscribing so the asynchronous success reply can
            // carry it back.
            val cb = bridge?.extractRequestId(json)
            // If disposables is null nothing is subscribed and no reply is sent.
            disposables?.apply {
                val observable: Observable<*> = SuperappBridges.getSuperappApi().storage.setStorageValue(key, value, appId)
                add(
                    observable.subscribe({
                        // The storage call's emitted value is reported as {"result": true} or
                        // {"result": false}.
                        val result = it as Boolean
                        val response = JSONObject()
                        response.put(REQUEST_KEY_RESULT, result)
                        bridge?.sendSuccess(JsApiMethodType.STORAGE_SET, response, cb)
                    }, {
                        bridge?.sendError(JsApiMethodType.STORAGE_SET, VkAppsErrors.Client.UNKNOWN_ERROR)
                    })
                )
            }
        } catch (e: JSONException) {
            bridge?.sendError(JsApiMethodType.STORAGE_SET, VkAppsErrors.Client.INVALID_PARAMS)
        }
    }

    companion object {
        private const val REQUEST_KEY_KEY = "key"
        private const val REQUEST_KEY_VALUE = "value"
        private const val REQUEST_KEY_APP_ID = "app_id"

        private const val REQUEST_KEY_RESULT = "result"
    }
}
