/*
 * Declares lookup, listing, add, update and remove for the SDK's system accounts, each keyed by a
 * UserId. The Context is exposed alongside.
 */
package com.vk.accountmanager.domain

import android.accounts.Account
import android.content.Context
import com.vk.accountmanager.data.AccountData
import com.vk.dto.common.id.UserId

/**
 * The accounts of the SDK in the system account manager.
 */
interface AccountManagerRepository {
    val context: Context

    fun getAccount(userId: UserId): AccountData?

    fun getAccounts(): List<AccountData>

    fun hasAccount(userId: UserId): Boolean

    /**
     * The mutators return the Android Account they acted on, or null.
     */
    fun addAccount(data: AccountData): Account?

    fun updateAccount(data: AccountData): Account?

    fun removeAccount(data: AccountData): Account?
}
