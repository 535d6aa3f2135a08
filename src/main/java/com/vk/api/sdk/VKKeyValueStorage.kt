package com.vk.api.sdk

/**
 * Where the API client keeps small string values, such as a saved access token.
 */
interface VKKeyValueStorage {
    fun put(key: String, value: String?)

    fun get(key: String): String?

    fun remove(key: String)
}
