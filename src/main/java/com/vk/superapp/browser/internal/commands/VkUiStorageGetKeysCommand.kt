/*
 * Handles a web app's request for a page of its stored keys. It reads the app id, offset and count
 * from the JSON message and asks the superapp storage API for that range. On success it replies to
 * the bridge with the keys under "keys"; otherwise it sends an error. The subscription is added to
 * the command's disposables so it is released with the command's other work.
 */
package com.vk.superapp.browser.internal.commands

import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors
import io.reactivex.rxjava3.core.Observable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class VkUiStorageGetKeysCommand : BaseCommand() {

    override fun handleMessage(json: String) {
        try {
            val jsonObject = JSONObject(json)
            // The app id of the attached app bridge takes precedence, and the JSON "app_id" is
            // read only when none is available; if it is then missing, getLong throws and the
            // catch below reports invalid params.
            val appId: Long = bridge?.getAppBridge()?.appId ?: jsonObject.getLong(REQUEST_KEY_APP_ID)
            // Absent offset or count fall back to 0, so {"count":10} asks for the range with
            // offset 0 and count 10.
            val offset: Int = jsonObject.optInt(REQUEST_KEY_OFFSET, 0)
            val count: Int = jsonObject.optInt(REQUEST_KEY_COUNT, 0)

            // The request id is captured before the asynchronous call so the success reply can be
            // matched to this request.
            val cb = bridge?.extractRequestId(json)
            // When disposables is null the block is skipped, nothing is subscribed and no reply is
            // sent.
            disposables?.apply {
                val observable: Observable<*> = SuperappBridges.getSuperappApi().storage
                    .getStorageRange(appId, offset, count)
                add(
                    observable.subscribe({
                        // The emitted value is treated as a JSONArray and wrapped as {"keys":
                        // [...]}.
                        val jsonArray = it as JSONArray
                        val response = JSONObject()
                        response.put(REQUEST_KEY, jsonArray)
                        bridge?.sendSuccess(JsApiMethodType.STORAGE_GET_KEYS, response, cb)
                    }, {
                        bridge?.sendError(JsApiMethodType.STORAGE_GET_KEYS, VkAppsErrors.Client.UNKNOWN_ERROR)
                    })
                )
            }
        } catch (e: JSONException) {
            // Reached for malformed JSON or a missing app id when no app bridge supplies one.
            bridge?.sendError(JsApiMethodType.STORAGE_GET_KEYS, VkAppsErrors.Client.INVALID_PARAMS)
        }
    }

    companion object {
        private const val REQUEST_KEY_APP_ID = "app_id"
        private const val REQUEST_KEY_OFFSET = "offset"
        private const val REQUEST_KEY_COUNT = "count"

        private const val REQUEST_KEY = "keys"
    }
}
