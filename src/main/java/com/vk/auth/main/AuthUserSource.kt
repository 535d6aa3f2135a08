package com.vk.auth.main

import com.vk.dto.common.id.UserId

/**
 * The accounts already known on the device, which the sign-in screens offer to continue as.
 */
interface AuthUserSource {
    fun getUsers(): List<AuthUserInfo>

    // vkauth: a sign-in answer named [user]; a source that keeps only its own list ignores it.
    fun handleUserSource(context: android.content.Context, user: AuthUserInfo?) {}

    class AuthUserInfo(
        val userId: UserId,
        val name: String,
        val phone: String?,
        val avatarUrl: String?,
        val exchangeToken: String?
    )
}
