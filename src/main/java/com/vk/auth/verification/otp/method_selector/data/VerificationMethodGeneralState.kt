/*
 * Parcelable state enum implementing VerificationMethodState, with a single loading constant keyed
 * by its name.
 */
package com.vk.auth.verification.otp.method_selector.data

import kotlinx.parcelize.Parcelize

@Parcelize
internal enum class VerificationMethodGeneralState(private val key: String) : VerificationMethodState {
    LOADING("LOADING")
}
