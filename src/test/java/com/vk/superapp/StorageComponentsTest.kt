/*
 * Checks that a kit started by startKitWithAccounts stores accounts in the system AccountManager.
 * The token is not stored there in plain form. A second add of the same user is refused, and
 * updates and removals apply only to existing accounts. The session repository from the same DI
 * context stays empty.
 */
package com.vk.superapp

import android.accounts.AccountManager
import com.vk.accountmanager.data.AccountData
import com.vk.di.context.applicationDiContext
import com.vk.di.diComponent
import com.vk.dto.common.id.UserId
import com.vk.superapp.sessionmanagment.api.domain.di.SessionDi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageComponentsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun kitInitKeepsAccountsInTheSystemAccountManagerAndLeavesSessionStorageOff() {
        val repo = startKitWithAccounts(app)
        val system = AccountManager.get(app)
        val data = AccountData(UserId(42), "+79001234567", "token", "secret", 3600, "refresh", 5L, 1, "exchange")

        // The first add returns the system Account created for the user. The assertion needs it to
        // be non-null.
        val account = repo.addAccount(data)!!

        assertEquals(listOf(account), system.getAccountsByType(account.type).toList())
        // The token user data is not the plain token, so reading it back goes through the
        // repository's getAccount.
        assertNotEquals("token", system.getUserData(account, "token"))
        assertEquals(data, repo.getAccount(UserId(42)))
        // Adding the same user again returns null instead of a second account.
        assertNull("the system refuses a second account of the user", repo.addAccount(data))
        repo.updateAccount(data.copy(token = "token2"))
        assertEquals("token2", repo.getAccounts().single().token)
        // Removal returns the same Account that the add created.
        assertEquals(account, repo.removeAccount(data))
        assertFalse(repo.hasAccount(UserId(42)))
        // Updating after removal returns null: only an existing account is updated.
        assertNull(repo.updateAccount(data))

        val sessions = diComponent(app.applicationDiContext(), SessionDi::class).repository()
        assertEquals(emptyList<Any>(), sessions.getSessions())
        // With no sessions stored, the user id falls back to UserId.DEFAULT.
        assertEquals(UserId.DEFAULT, sessions.getUserId())
    }
}
