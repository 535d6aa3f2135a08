package com.vk.auth.main

import com.vk.auth.passkey.PasskeyCheckInfo
import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodState

/**
 * Opens the sign-up and validation screens.
 */
interface SignUpRouter {
    /**
     * A screen that asks for one part of the new user's data.
     */
    enum class DataScreen {
        NAME,
        BIRTHDAY,
        PASSWORD
    }

    /** The account's restore, for [reason]. */
    fun openRestore(reason: RestoreReason)

    /** The login screen (phone or e-mail), the first screen when [isMainLoginScreen]. */
    fun openLanding(isMainLoginScreen: Boolean)

    /** The login and password form. */
    fun openEnterLoginPassword(withCloseButton: Boolean)

    /** The phone entry of a sign-in without a password. */
    fun openEnterPhone()

    /** The passkey check. */
    fun openPasskeyCheck(passkeyCheckInfo: PasskeyCheckInfo)

    /** The check of the code that [method] delivers to the phone or e-mail of [verificationScreenData]. */
    fun openVerification(verificationScreenData: VerificationScreenData, method: VerificationMethodState)

    // vkauth2: the "continue as" screen of the device's accounts, the login screen, and the sign-up mode.
    /** The users known on the device to continue as. */
    fun openExchangeUsers()

    /** The login screen; the first screen when [isMainLoginScreen]. */
    fun openLogin(isMainLoginScreen: Boolean, isFastLoginEnabled: Boolean = false, fromMultiAccount: Boolean = false)

    /** Whether the steps opened next are a sign-up's. */
    fun setSignUpMode(isSignUp: Boolean)

    /** The restore of the profile [profileInfo] found for [login], in the sign-up's session [sid]. */
    fun openProfileRestore(profileInfo: com.vk.superapp.api.dto.auth.VkAuthProfileInfo, login: String, sid: String?)
}
