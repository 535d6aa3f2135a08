// Stand-in for the VK API client library's exception (com.vk.api.sdk, not served): a failed API call.
package com.vk.api.sdk.exceptions

open class VKApiException(message: String? = null) : Exception(message)
