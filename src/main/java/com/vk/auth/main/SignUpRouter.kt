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

    // vkauth3: a sign-up, as [params] starts it
    fun startSignUp(params: SignUpParams)
}
