// Stand-in for the VK API client library's execution exception (com.vk.api.sdk, not served): the
// server answered a method with an error code.
package com.vk.api.sdk.exceptions

open class VKApiExecutionException(
    val code: Int,
    val apiMethod: String,
    message: String? = null
) : VKApiException(message) {

    fun p(): Int = code

    /** Whether the server refused access (error 15, access denied). */
    fun A(): Boolean = code == ACCESS_DENIED

    companion object {
        const val ACCESS_DENIED = 15
    }
}
