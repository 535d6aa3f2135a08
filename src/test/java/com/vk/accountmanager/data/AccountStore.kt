/*
 * Keeps accounts in an insertion-ordered map keyed by user id, so getAccounts lists them in the
 * order they were first added. Add and update both overwrite the row, and remove returns an
 * Account only when a row existed.
 */
package com.vk.accountmanager.data

import android.accounts.Account
import android.content.Context
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.dto.common.id.UserId

/** The system account manager's place in the tests: keeps what it is given. */
class AccountStore(override val context: Context) : AccountManagerRepository {
    val rows = LinkedHashMap<UserId, AccountData>()
    override fun getAccount(userId: UserId) = rows[userId]
    override fun getAccounts() = rows.values.toList()
    override fun hasAccount(userId: UserId) = userId in rows
    /**
     * The returned Account is named by the user id value with type "vk"; adding the same id again
     * replaces the row but keeps its place in the order.
     */
    override fun addAccount(data: AccountData) = Account("${data.userId.value}", "vk").also { rows[data.userId] = data }
    override fun updateAccount(data: AccountData) = addAccount(data)
    override fun removeAccount(data: AccountData) = rows.remove(data.userId)?.let { Account("${it.userId.value}", "vk") }
}
