// Stand-in for the VK API client library's host holder (com.vk.api.sdk, not served): the API host,
// which a setting ("superapp.api.host") points at this machine, until the kit sets another.
package com.vk.api.sdk

object ApiHost {
    @Volatile
    private var host: String? = null

    @JvmStatic
    fun a(): String = host ?: System.getProperty("superapp.api.host", "localhost")

    /** Points the API calls at [host]. */
    @JvmStatic
    fun b(host: String) {
        this.host = host
    }
}
