package com.vk.accountmanager.data

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.dto.common.id.UserId

/**
 * The SDK's accounts in the system [AccountManager]: one account of this app's type a user, named by the user's
 * id, with the account's fields in its user data.
 */
internal class AccountManagerRepositoryImpl(context: Context) : AccountManagerRepository {

    override val context: Context = context.applicationContext

    private val accountManager = AccountManager.get(this.context)

    private val accountType = this.context.packageName + ACCOUNT_TYPE_SUFFIX

    private fun find(userId: UserId): Account? =
        accountManager.getAccountsByType(accountType).firstOrNull { it.name == userId.value.toString() }

    /** The account's fields; null when it has no token (it was not saved by this repository). */
    private fun read(account: Account): AccountData? {
        fun data(key: String) = accountManager.getUserData(account, key)
        return AccountData(
            userId = UserId(account.name.toLongOrNull() ?: return null),
            phone = data(KEY_PHONE).orEmpty(),
            token = data(KEY_TOKEN) ?: return null,
            secret = data(KEY_SECRET).orEmpty(),
            expiresInSec = data(KEY_EXPIRES_IN)?.toIntOrNull() ?: 0,
            refreshToken = data(KEY_REFRESH_TOKEN),
            createdMs = data(KEY_CREATED)?.toLongOrNull() ?: 0L,
            flags = data(KEY_FLAGS)?.toIntOrNull() ?: 0,
            exchangeToken = data(KEY_EXCHANGE_TOKEN)
        )
    }

    private fun userData(data: AccountData) = mapOf(
        KEY_PHONE to data.phone,
        KEY_TOKEN to data.token,
        KEY_SECRET to data.secret,
        KEY_EXPIRES_IN to data.expiresInSec.toString(),
        KEY_REFRESH_TOKEN to data.refreshToken,
        KEY_CREATED to data.createdMs.toString(),
        KEY_FLAGS to data.flags.toString(),
        KEY_EXCHANGE_TOKEN to data.exchangeToken
    )

    override fun getAccount(userId: UserId): AccountData? = find(userId)?.let(::read)

    override fun getAccounts(): List<AccountData> = accountManager.getAccountsByType(accountType).mapNotNull(::read)

    override fun hasAccount(userId: UserId): Boolean = find(userId) != null

    /** Null when the system refuses the account, as it does for a user who already has one. */
    override fun addAccount(data: AccountData): Account? {
        val account = Account(data.userId.value.toString(), accountType)
        val extras = Bundle().apply { userData(data).forEach { (key, value) -> putString(key, value) } }
        return account.takeIf { accountManager.addAccountExplicitly(it, null, extras) }
    }

    /** Null when the user has no account to update. */
    override fun updateAccount(data: AccountData): Account? {
        val account = find(data.userId) ?: return null
        userData(data).forEach { (key, value) -> accountManager.setUserData(account, key, value) }
        return account
    }

    /** The removed account; null when the user had none or the system kept it. */
    override fun removeAccount(data: AccountData): Account? =
        find(data.userId)?.takeIf { accountManager.removeAccountExplicitly(it) }

    private companion object {
        const val ACCOUNT_TYPE_SUFFIX = ".vkc"
        const val KEY_PHONE = "phone"
        const val KEY_TOKEN = "token"
        const val KEY_SECRET = "secret"
        const val KEY_EXPIRES_IN = "expires_in_sec"
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_CREATED = "created_ms"
        const val KEY_FLAGS = "flags"
        const val KEY_EXCHANGE_TOKEN = "exchange_token"
    }
}
