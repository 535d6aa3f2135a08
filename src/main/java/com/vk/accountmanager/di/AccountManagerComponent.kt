package com.vk.accountmanager.di

import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.di.component.AppComponent

/**
 * The application-scope component that holds the accounts the SDK keeps in the system account manager.
 */
interface AccountManagerComponent : AppComponent {
    val accountManagerRepository: AccountManagerRepository
}
