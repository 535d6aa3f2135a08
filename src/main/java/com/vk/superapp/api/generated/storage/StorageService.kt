/*
 * Each method builds a storage.* call and leaves out its null arguments. get and getKeys return
 * the server's whole answer object without parsing, while set reads its answer with
 * ApiMethodCall.ok.
 */
package com.vk.superapp.api.generated.storage

import com.vk.superapp.api.generated.ApiMethodCall
import org.json.JSONObject

/** The key-value storage methods (storage.*) of a mini app, for the user (or [userId]). */
class StorageService {
    /**
     * A keys list is joined with commas, so ["a", "b"] is sent as "a,b".
     */
    fun storageGet(key: String?, keys: List<String>?, userId: Long?, appId: Int?) =
        ApiMethodCall("storage.get", mapOf("key" to key, "keys" to keys, "user_id" to userId, "app_id" to appId)) { it }

    fun storageGetKeys(userId: Long?, appId: Int?, offset: Int?, count: Int?) =
        ApiMethodCall("storage.getKeys", mapOf("user_id" to userId, "app_id" to appId, "offset" to offset, "count" to count)) { it }

    /**
     * A null value leaves "value" out of the request.
     */
    fun storageSet(key: String, value: String?, userId: Long?, appId: Int?) =
        ApiMethodCall.ok("storage.set", mapOf("key" to key, "value" to value, "user_id" to userId, "app_id" to appId))
}
