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
    ) {
        // vkauth: the id that tells the accounts apart across sessions
        val magicId: String get() = userId.value.toString()
    }

    // vkauth: the known accounts, read off the main thread (only the first with [onlyFirst])
    fun loadUsersAsync(context: android.content.Context, onlyFirst: Boolean): io.reactivex.rxjava3.core.Single<List<AuthUserInfo>> =
        io.reactivex.rxjava3.core.Single.fromCallable { getUsers().let { if (onlyFirst) it.take(1) else it } }
}
