package com.vk.superapp.multiaccount.api

import com.vk.di.component.AppComponent

/**
 * The application-scope component that hands out the accounts signed in on this device.
 */
interface MultiAccountDi : AppComponent {
    fun multiAccountData(): MultiAccountData2

    // The accounts with their forced re-read, and the switcher among them
    fun multiAccountRepository(): MultiAccountData

    fun multiAccountSwitcher(): MultiAccountSwitcher

    // The switch and account events, tracked once the accounts are read again
    fun multiAccountApi(): MultiAccountApi = com.vk.superapp.multiaccount.impl.MultiAccountApiImpl(multiAccountData())
}
