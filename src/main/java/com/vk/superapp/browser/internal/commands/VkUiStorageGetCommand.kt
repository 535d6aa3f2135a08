/*
 * Reads stored values for a list of keys through the superapp storage API and returns them tagged
 * with the request's id. execute parses the "keys" array and requires an app id from the bridge.
 * It then sends the fetched result through sendResult together with the ref taken from the raw
 * payload.
 */
package com.vk.superapp.browser.internal.commands

import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors
import org.json.JSONException
import org.json.JSONObject

internal class VkUiStorageGetCommand : BaseCommand() {

    override fun execute(data: String?) {
        try {
            val jsonParams = JSONObject(data)
            val keysArray = jsonParams.getJSONArray("keys")
            // Without a known app id the request is refused as ACCESS_DENIED before any key is
            // read.
            val appId = bridge?.appInfo?.appId
            if (appId == null) {
                bridge?.sendEventFailed(JsApiMethodType.STORAGE_GET, VkAppsErrors.Client.ACCESS_DENIED)
                return
            }
            // The ref comes from the original payload so the asynchronous reply can be matched to
            // this call.
            val ref = bridge?.getRequestId(data)
            val keys = ArrayList<String>()
            run {
                var i = 0
                val _length = keysArray.length()
                while (i < _length) {
                    keys.add(keysArray.getString(i))
                    i += 1
                }
            }
            val disposable = disposables
            if (disposable != null) {
                val getValueRequest = SuperappBridges.superappApi.storage.getStorageKeys(keys.toTypedArray(), appId)
                val getValue = getValueRequest
                    .subscribe({
                        val data = JSONObject()
                        data.put("keys", it)
                        bridge?.sendResult(JsApiMethodType.STORAGE_GET, data, ref)
                    }, {
                        // Any request failure is reported as UNKNOWN_ERROR; the throwable itself
                        // is not passed on.
                        bridge?.sendEventFailed(JsApiMethodType.STORAGE_GET, VkAppsErrors.Client.UNKNOWN_ERROR)
                    })
                disposable.add(getValue)
            }
        } catch (e: JSONException) {
            bridge?.sendEventFailed(JsApiMethodType.STORAGE_GET, VkAppsErrors.Client.INVALID_PARAMS)
        }
    }

}
