/*
 * Configures the application's DI context. After the global initialize(), it registers component
 * factories for auto-login, account-manager storage, sessions, multi-account and captcha. The
 * multi-account factory fetches AccountManagerComponent from the provider, so it relies on the
 * storage registration in the same configure block. The account repository is built as a stack:
 * the platform-backed implementation, an encryption decorator, then a proxy that also receives
 * VkClientAuthLib::isFeatureEnabled.
 */
package com.vk.superapp

import android.annotation.SuppressLint
import android.app.Application
import com.vk.autologin.di.VkAutoLoginComponent
import com.vk.autologin.di.VkAutoLoginComponentImpl
import com.vk.di.component.factory.ComponentFactory
import com.vk.di.context.configuraton.ContextConfiguration
import com.vk.di.context.configuraton.configure
import com.vk.di.context.applicationDiContext
import com.vk.di.initialize
import com.vk.accountmanager.data.AccountManagerRepositoryImpl
import com.vk.accountmanager.data.AccountManagerRepositoryProxy
import com.vk.accountmanager.data.encryption.AccountManagerEncryptionDecorator
import com.vk.accountmanager.di.AccountManagerComponent
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.auth.main.VkClientAuthLib
import com.vk.superapp.sessionmanagment.api.domain.di.SessionDi
import com.vk.superapp.sessionmanagment.api.domain.repository.SessionRepository
import com.vk.superapp.sessionmanagment.impl.SessionManagementImpl
import com.vk.superapp.multiaccount.api.MultiAccountData
import com.vk.superapp.multiaccount.api.MultiAccountData2
import com.vk.superapp.multiaccount.api.MultiAccountSwitcher
import com.vk.superapp.multiaccount.impl.MultiAccountSwitcherImpl
import com.vk.superapp.multiaccount.api.MultiAccountDi
import com.vk.superapp.multiaccount.api.MultiAccountUser

@SuppressLint("NewApi")
internal class SDKDependencyGraphInitialization(private val application: Application) {

    /**
     * initialize() runs before the context is configured. All registrations happen inside one
     * configure block.
     */
    fun initDependencies() {
        initialize()
        application.applicationDiContext().configure {
            registerAutoLoginComponent()
            registerStorageComponents()
            registerMultiAccountComponent()
            register(com.vk.auth.captcha.api.di.CaptchaComponent::class, com.vk.auth.captcha.impl.di.CaptchaComponentImpl.Factory())
        }
    }

    private fun ContextConfiguration.registerAutoLoginComponent() {
        // Any failure inside this block is swallowed, so auto-login simply stays unregistered.
        runCatching {
            // If the implementation's Factory cannot be constructed, getOrDefault below falls back
            // to the default factory.
            val factory = runCatching { VkAutoLoginComponentImpl.Factory() }

            // The default factory is created even when the implementation factory succeeds.
            val default: ComponentFactory<VkAutoLoginComponent> = VkAutoLoginComponent.defaultFactory()

            val component = factory.getOrDefault(default)

            register(VkAutoLoginComponent::class, component)
        }
    }

    // The accounts kept in the system account manager and the session storage
    private fun ContextConfiguration.registerStorageComponents() {
        register(AccountManagerComponent::class, ComponentFactory {
            object : AccountManagerComponent {
                override val accountManagerRepository: AccountManagerRepository = AccountManagerRepositoryProxy(
                    AccountManagerEncryptionDecorator(AccountManagerRepositoryImpl(application)),
                    VkClientAuthLib::isFeatureEnabled
                )
            }
        })
        register(SessionDi::class, ComponentFactory {
            // Each run of this factory creates one SessionManagementImpl. sessionRepository() then
            // returns that instance's authSessionRepository on every call.
            val sessionManagement = SessionManagementImpl().createWithDefaults(application)
            object : SessionDi {
                override fun sessionRepository(): SessionRepository = sessionManagement.authSessionRepository
            }
        })
    }

    // The accounts signed in on this device are those that the system account manager keeps
    private fun ContextConfiguration.registerMultiAccountComponent() {
        register(MultiAccountDi::class, ComponentFactory { provider ->
            val accounts = provider.get(AccountManagerComponent::class).accountManagerRepository
            val repository = object : MultiAccountData {
                // Each stored account becomes a user with its id, a string of "id" plus the
                // numeric value, and its phone. For example, value 42 gives "id42".
                override fun users() = accounts.getAccounts().map { MultiAccountUser(it.userId, "id${it.userId.value}", it.phone) }
                // There is no separate forced refresh; it reads the account manager the same way
                // as users().
                override fun usersForce() = users()
            }
            object : MultiAccountDi {
                /**
                 * The same object serves both accessors. For this to compile, MultiAccountData
                 * must be a subtype of MultiAccountData2.
                 */
                override fun multiAccountData(): MultiAccountData2 = repository
                override fun multiAccountRepository(): MultiAccountData = repository
                /**
                 * Each call creates a new switcher over the shared repository.
                 */
                override fun multiAccountSwitcher(): MultiAccountSwitcher = MultiAccountSwitcherImpl(repository)
            }
        })
    }
}
