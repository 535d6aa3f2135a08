// Stand-in for the VK API client library's host holder (com.vk.api.sdk, not served): the API host,
// which a setting ("superapp.api.host") points at this machine.
package com.vk.api.sdk

@Suppress("ClassName")
object u_2 {
    @JvmStatic
    fun a(): String = System.getProperty("superapp.api.host", "localhost")
}
