/*
 * Checks that AuthLib.handleAuthResult moves the client from an existing session to a new one:
 * user 7's account and SDK session are set up first, then a result for user 42 is handled. The
 * test wires the API, the DI account component and the callback itself, and it keeps a reference
 * to the AccountStore so that it can read the store's rows directly. Afterwards only 42 may remain
 * in the SDK credentials and in the store, with the phone from the account server, the new token
 * and the refresh token. The listeners must hear the account removal before the sign-in.
 */
package com.vk.auth.main

import com.vk.accountmanager.data.AccountData
import com.vk.accountmanager.data.AccountStore
import com.vk.accountmanager.di.AccountManagerComponent
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.api.sdk.VK
import com.vk.auth.api.models.AuthResult
import com.vk.di.component.factory.ComponentFactory
import com.vk.di.context.applicationDiContext
import com.vk.di.context.configuraton.configure
import com.vk.dto.common.id.UserId
import com.vk.auth.api.standin.SignInApiServer
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.serveApi
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthLibSignInTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun trampolines() {
        // The trampolines make handleAuthResult finish its requests before it returns, so the
        // assertions can follow the call directly.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun signInReplacesTheOldSessionAndAccountThenTellsTheListeners() {
        initAuthLibForTest(app)
        // The API's view of Ann's account, which no longer takes the old session's token.
        serveApi(SignInApiServer(), MiniAppApiServer(UserId(42), "+79001234567").apply { revoke("old-token") })
        val store = AccountStore(app)
        // DI is initialised before configure registers the component that returns this very store
        // instance.
        com.vk.di.initialize()
        app.applicationDiContext().configure {
            register(AccountManagerComponent::class, ComponentFactory {
                object : AccountManagerComponent {
                    override val accountManagerRepository: AccountManagerRepository = store
                }
            })
        }
        // User 7 is placed in both the store and the SDK so that there is an old account and
        // session for the new result to replace.
        store.addAccount(AccountData(UserId(7), "old-token", "old-secret"))
        VK.y(UserId(7), "old-token", "old-secret", 0, 0L, true)

        val heard = mutableListOf<String>()
        VkClientAuthLib.addCallback(object : AuthCallback {
            override fun onAccountsRemoved() { heard += "accounts" }
            override fun onAuth(authResult: AuthResult) { heard += "auth:${authResult.userId.value}" }
        })

        val result = AuthResult("new-token", "new-secret", UserId(42), 3600, "refresh")
        AuthLib.handleAuthResult(result)

        assertEquals(listOf(UserId(42)), VK.credentials().map { it.userId })
        // single() proves that user 7's row is gone and only one row is left.
        val saved = store.rows.values.single()
        assertEquals(UserId(42), saved.userId)
        // AuthResult carries no phone; the expected value is the one the account server holds for
        // 42.
        assertEquals("+79001234567", saved.phone)
        assertEquals("new-token", saved.token)
        assertEquals("refresh", saved.refreshToken)
        assertEquals("+79001234567", VkClientAuthLib.profileStorage.profile?.phone)
        // The order is checked as well: the accounts-removed notice comes before onAuth.
        assertEquals(listOf("accounts", "auth:42"), heard)
    }
}
