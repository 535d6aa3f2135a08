package com.vk.auth.fullscreenpassword.method_selector

import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes

/** What the password screen with a method selector asks of its presenter. */
interface PasswordMethodSelectorContract {
    fun isNextEnabled(): Boolean

    fun setPassword(value: String)

    fun onChooseMethod()

    fun onForgetPassword()

    fun onMethodSelected(type: VerificationMethodTypes)

    fun onPrimaryFactorRestore()

    fun signInWithPassword()
}
