// Stand-in for the VK API client library's request callback (com.vk.api.sdk, not served): the
// result of a queued API request, or its failure.
package com.vk.api.sdk

interface ApiCallback<T> {
    fun success(result: T)

    fun fail(error: Exception)
}
