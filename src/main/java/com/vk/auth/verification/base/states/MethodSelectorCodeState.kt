/*
 * Models which verification method a code screen is showing, as a closed set of states that a
 * `when` can cover without an else branch. Each state is Parcelable through @Parcelize, so it can
 * be written to a Parcel and rebuilt from its constructor values.
 */
package com.vk.auth.verification.base.states

import android.os.Parcel
import android.os.Parcelable
import com.vk.auth.verification.otp.method_selector.mobile.id.MobileIdScreenType
import kotlinx.parcelize.Parcelize

/**
 * Subclasses that take digitsCount override that property from BaseCodeState.
 */
sealed class MethodSelectorCodeState : BaseCodeState() {
    @Parcelize
    object Loading : MethodSelectorCodeState(), Parcelable

    @Parcelize
    class AppGenerator : MethodSelectorCodeState(), Parcelable

    @Parcelize
    class Sms(override val digitsCount: Int, val phoneMask: String) : MethodSelectorCodeState(), Parcelable

    @Parcelize
    class Reserve : MethodSelectorCodeState(), Parcelable

    @Parcelize
    class Email(override val digitsCount: Int, val emailMask: String) : MethodSelectorCodeState(), Parcelable

    @Parcelize
    class Push(override val digitsCount: Int) : MethodSelectorCodeState(), Parcelable

    @Parcelize
    class CallReset(override val digitsCount: Int, private val phoneMask: String) : MethodSelectorCodeState(), Parcelable

    @Parcelize
    class Passkey(private val isUniqueFactor: Boolean) : MethodSelectorCodeState(), Parcelable

    @Parcelize
    class LibverifyCallIn(
        val phoneToCall: String,
        val phoneToCallTimeoutTimestamp: Long,
        val userPhoneMask: String,
        val isMakeCallButtonEnabled: Boolean
    ) : MethodSelectorCodeState(), Parcelable

    @Parcelize
    class LibverifySms(
        override val digitsCount: Int,
        val phoneMask: String
    ) : MethodSelectorCodeState(), Parcelable

    @Parcelize
    class LibverifyCallReset(
        override val digitsCount: Int,
        private val phoneMask: String,
    ) : MethodSelectorCodeState(), Parcelable

    @Parcelize
    class LibverifyMobileId(
        val screenType: MobileIdScreenType?
    ) : MethodSelectorCodeState(), Parcelable
}
