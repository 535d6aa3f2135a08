// Stand-in for the VK API client library's API command (com.vk.api.sdk.internal, not served): a
// request that runs on an API manager and gives its parsed result.
package com.vk.api.sdk.internal

import com.vk.api.sdk.VKApiManager

abstract class ApiCommand<T> {
    fun execute(manager: VKApiManager): T = onExecute(manager)

    protected abstract fun onExecute(manager: VKApiManager): T
}
