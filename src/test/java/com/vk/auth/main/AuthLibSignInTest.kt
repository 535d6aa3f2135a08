package com.vk.auth.main

import android.app.Activity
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
import com.vk.superapp.api.dto.account.AccountProfile
import com.vk.superapp.bridges.SuperappApi
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.SuperappAuthBridge
import com.vk.superapp.bridges.SuperappBridgeEvent
import com.vk.superapp.bridges.DefaultSuperappUiBridge
import com.vk.superapp.bridges.dto.AuthData
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.browser.ui.router.DefaultSuperappRouter
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AuthLibSignInTest {
    /** The host's API bridge: the account API answers with the profile of the user the calls are made as. */
    private class HostApi(private val phones: Map<UserId, String>, server: MiniAppApiServer) : SuperappApi {
        var asked: UserId? = null
        override val app = server
        override val groups = server
        override val storage = server
        override val account = object : SuperappApi.Account {
            override fun getProfile(): Single<AccountProfile> = Single.fromCallable {
                val user = VK.credentials().first().userId.also { asked = it }
                AccountProfile(user, "Ann", "Lee", phones[user], null)
            }
            override fun uploadAvatar(userId: UserId, file: File): Single<Boolean> = Single.just(file.exists())
            override fun getPhoneNumber(requestId: Long) = server.getPhoneNumber(requestId)
        }
        override val auth = object : SuperappApi.Auth {
            override fun logout(): Observable<Boolean> = Observable.just(true)
            override fun exchangeSilentToken(silentToken: String, uuid: String): Single<AuthResult> =
                Single.error(UnsupportedOperationException())
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun trampolines() {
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
        val host = HostApi(mapOf(UserId(42) to "+79001234567"), MiniAppApiServer(UserId(42), "+79001234567"))
        SuperappBridges.init(host, object : SuperappAuthBridge {
            override fun isLoggedIn() = VK.credentials().isNotEmpty()
            override fun getAuthData() = AuthData(VK.credentials().first().userId, VK.credentials().first().accessToken)
            override fun sendEvent(activity: Activity, tag: String, event: SuperappBridgeEvent) = Unit
        }, DefaultSuperappRouter(), DefaultSuperappUiBridge)
        val store = AccountStore(app)
        com.vk.di.initialize()
        app.applicationDiContext().configure {
            register(AccountManagerComponent::class, ComponentFactory {
                object : AccountManagerComponent {
                    override val accountManagerRepository: AccountManagerRepository = store
                }
            })
        }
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
        assertEquals(UserId(42), host.asked)
        val saved = store.rows.values.single()
        assertEquals(UserId(42), saved.userId)
        assertEquals("+79001234567", saved.phone)
        assertEquals("new-token", saved.token)
        assertEquals("refresh", saved.refreshToken)
        assertEquals("+79001234567", VkClientAuthLib.profileStorage.profile?.phone)
        assertEquals(listOf("accounts", "auth:42"), heard)
    }
}
