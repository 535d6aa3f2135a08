package com.vk.auth.main

import android.content.Context
import com.vk.api.sdk.auth.AccountProfileType
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Single

/**
 * The accounts already known on the device, which the sign-in screens offer to continue as.
 */
interface AuthUserSource {
    fun getUsers(): List<AuthUserInfo>

    // A sign-in answer named [user]; a source that keeps only its own list ignores it.
    fun handleUserSource(context: android.content.Context, user: AuthUserInfo?) {}

    class AuthUserInfo(
        val userId: UserId,
        val name: String,
        val phone: String?,
        val avatarUrl: String?,
        val exchangeToken: String?
    ) {
        // The names that the "continue as" screen reads.
        val userName: String get() = name
        val userPhoto: String? get() = avatarUrl
        val userPhone: String? get() = phone
        val userUuid: String? get() = null
        val service: String? get() = null
        val publicName: String? get() = null
        val accountType: AccountProfileType get() = AccountProfileType.NORMAL
        val userHash: String get() = exchangeToken.orEmpty()

        // The id that tells the accounts apart across sessions
        val magicId: String get() = userId.value.toString()
    }

    // The "continue as" screen's list: loaded off the main thread, the chosen user first
    // where the source keeps a choice, and a user removed from the device's list.
    /** The users; [resetExchangeToken] asks the source for fresh exchange tokens where it can give them. */
    fun getUsers(context: Context, resetExchangeToken: Boolean): Single<List<AuthUserInfo>> = Single.fromCallable { getUsers() }

    /** The user chosen on the screen; a source that keeps no choice ignores it. */
    fun setSelectedUser(context: Context, userId: UserId) = Unit

    /** The user taken off the device's list; a source that can't remove one keeps it. */
    fun removeUser(context: Context, userId: UserId) = Unit

    // The known accounts, read off the main thread (only the first with [onlyFirst])
    fun loadUsersAsync(context: Context, onlyFirst: Boolean): Single<List<AuthUserInfo>> =
        getUsers(context, false).map { if (onlyFirst) it.take(1) else it }
}
