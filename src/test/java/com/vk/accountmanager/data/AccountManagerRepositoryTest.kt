/*
 * Tests AccountManagerRepositoryProxy over AccountManagerEncryptionDecorator over the in-memory
 * AccountStore. The decorator must store tokens encrypted and return them decrypted, and leave out
 * of listings any account it cannot decrypt. It must also store nothing when the app has no
 * signing certificate. A proxy whose predicate is false must not touch the store.
 */
package com.vk.accountmanager.data

import android.accounts.Account
import android.content.Context
import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.vk.accountmanager.data.encryption.AccountManagerEncryptionDecorator
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.dto.common.id.UserId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountManagerRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Gives the app's package a signing certificate; tests that need encryption call this first,
     * and the unsigned test relies on leaving it out.
     */
    private fun sign() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo =
            SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("3082010a0282010100c3"))) }
    }

    @Test
    fun decoratorStoresTokensEncryptedAndGivesThemBackPlain() {
        sign()
        val store = AccountStore(app)
        // The trailing lambda is the proxy's enable check; returning true lets each call pass
        // through.
        val repo = AccountManagerRepositoryProxy(AccountManagerEncryptionDecorator(store)) { true }
        val data = AccountData(UserId(7L), "token-7", "secret-7")

        repo.addAccount(data)

        // The stored row differs from the plaintext token, while reading back through the
        // decorator yields data equal to what was added.
        assertNotEquals("token-7", store.rows[UserId(7L)]!!.token)
        assertEquals(data, repo.getAccount(UserId(7L)))
        assertEquals(listOf(data), repo.getAccounts())
    }

    @Test
    fun anAccountThatCannotBeDecryptedLeavesTheOthersListed() {
        sign()
        val store = AccountStore(app)
        val repo = AccountManagerRepositoryProxy(AccountManagerEncryptionDecorator(store)) { true }
        val data = AccountData(UserId(7L), "token-7", "secret-7")
        repo.addAccount(data)
        // Writing straight to the store skips encryption, so account 8 holds plaintext the
        // decorator cannot decrypt; listing drops it and still returns account 7.
        store.addAccount(AccountData(UserId(8L), "not-encrypted", "not-encrypted"))

        assertEquals(listOf(data), repo.getAccounts())
    }

    @Test
    fun disabledProxyLeavesTheStoreAlone() {
        val store = AccountStore(app)
        val repo = AccountManagerRepositoryProxy(store) { false }

        // A disabled proxy answers null from addAccount and an empty list from getAccounts.
        assertNull(repo.addAccount(AccountData(UserId(1L), "t", "s")))
        assertTrue(store.rows.isEmpty())
        assertEquals(emptyList<AccountData>(), repo.getAccounts())
    }

    @Test
    fun unsignedAppCannotEncryptSoNothingIsStored() {
        val store = AccountStore(app)
        // Without sign(), encryption cannot happen, so addAccount returns null and the store stays
        // empty.
        assertNull(AccountManagerEncryptionDecorator(store).addAccount(AccountData(UserId(1L), "t", "s")))
        assertTrue(store.rows.isEmpty())
    }
}
