/*
 * Guards each account method behind a runtime switch. When the supplied check returns false, the
 * delegate is not called, an info line is logged, and a neutral value comes back instead: null, an
 * empty list or false. The check runs again on every call, so the switch can change while the
 * proxy lives. The context property skips the switch and always reads from the delegate.
 */
package com.vk.accountmanager.data

import android.accounts.Account
import android.content.Context
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.dto.common.id.UserId
import com.vk.superapp.core.utils.WebLogger

internal class AccountManagerRepositoryProxy(
    private val delegate: AccountManagerRepository,
    private val isEnabled: () -> Boolean
) : AccountManagerRepository {

    /**
     * Don't run lambda if [isEnabled] == false
     * If [isEnabled] == false just return default value [o]
     */
    private fun <T> callIfEnabled(o: T, function: () -> T): T {
        // When disabled, getAccount returns null, so a caller cannot tell a disabled manager from
        // a missing account.
        return if (isEnabled()) {
            function()
        } else {
            WebLogger.logInfo("AccountManager is not enabled")
            o
        }
    }

    override fun getAccount(userId: UserId): AccountData? = callIfEnabled(null) {
        delegate.getAccount(userId)
    }

    override fun getAccounts(): List<AccountData> = callIfEnabled(emptyList()) {
        delegate.getAccounts()
    }

    override fun hasAccount(userId: UserId): Boolean = callIfEnabled(false) {
        delegate.hasAccount(userId)
    }

    override fun addAccount(data: AccountData): Account? = callIfEnabled(null) {
        delegate.addAccount(data)
    }

    override fun removeAccount(data: AccountData): Account? = callIfEnabled(null) {
        delegate.removeAccount(data)
    }

    override fun updateAccount(data: AccountData): Account? = callIfEnabled(null) {
        delegate.updateAccount(data)
    }

    override val context: Context
        get() = delegate.context
}
