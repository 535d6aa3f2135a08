package com.vk.superapp.api.core

import com.vk.api.sdk.VKApiManager

/**
 * The API manager that the mini-app and sign-in calls share.
 */
object SuperappApiCore {
    lateinit var apiManager: VKApiManager
}
