package com.vk.superapp.bridges

import com.vk.superapp.bridges.dto.AuthData

/**
 * The signed-in state that the mini-app commands read.
 */
interface SuperappAuthBridge {
    val isLoggedIn: Boolean

    fun getAuthData(): AuthData
}
