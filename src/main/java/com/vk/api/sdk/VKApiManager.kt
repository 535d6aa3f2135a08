package com.vk.api.sdk

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs API calls with its config and the credentials set on it.
 */
class VKApiManager(private val config: VKApiConfig) {
    private val credentials = CopyOnWriteArrayList<l_2>()

    /** The config the calls are made with. */
    fun l(): VKApiConfig = config

    fun setCredentials(list: List<l_2>) {
        credentials.clear()
        credentials.addAll(list)
    }
}
