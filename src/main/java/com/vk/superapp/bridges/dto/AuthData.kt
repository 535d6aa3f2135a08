package com.vk.superapp.bridges.dto

import com.vk.dto.common.id.UserId

/**
 * The signed-in user and the access token that the mini-app API calls carry.
 */
class AuthData(val userId: UserId, val accessToken: String?) {
    // The call forms of the session's handlers.
    fun userId(): UserId = userId
    fun accessToken(): String? = accessToken
}
