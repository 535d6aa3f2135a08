package com.vk.auth.modal.base

import android.content.Context
import com.vk.registration.funnels.RegistrationFunnelScreenProvider
import com.vk.superapp.multiaccount.api.MultiAccountUser

/** The confirmation sheet, as its presenter drives it. */
interface ModalAuthView : RegistrationFunnelScreenProvider {
    /** Where the request's errors are shown. */
    val router: Context

    fun render(state: ModalAuthViewState)

    fun showQrMap(ipAddress: String, locationName: String, mapUrl: String, authId: String, appId: String)

    fun showConsentScreen()

    /** The location row's details: who confirms the sign-in, from where, for which app, and the consent's text. */
    fun showConsentInfo(userName: String?, location: String, avatar: String?, appName: String?, consentText: String)

    fun showTermsDetails() = showConsentScreen()

    /** Opens the switcher from the account selector; the account picked there goes to the presenter. */
    fun bindUserSelector()

    fun openAccountSwitcher()

    /** The switcher is a sheet of its own that closes once an account is picked. */
    fun hideAccountSwitcher() = Unit

    fun onUserSelected(selectedUser: MultiAccountUser)

    fun onCancel()

    fun dismiss()

    fun closeSheet() = dismiss()
}
