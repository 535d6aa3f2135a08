// Stand-in for the VK API client library's SDK holder (com.vk.api.sdk, not served): the domain of
// the API and its sign-in pages, which the setting "superapp.api.host" points at this machine.
package com.vk.api.sdk

object ApiSdkHolder {
    @JvmStatic
    fun domain(): String = ApiHost.a()

    // The API host, which the sound captcha is fetched from
    @JvmStatic
    val host: String
        get() = domain()
}
