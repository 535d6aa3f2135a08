package com.vk.auth.verification.otp.method_selector.data

import android.os.Parcelable

/**
 * The state of the verification method selector, handed to its screen and presenter as a Parcelable.
 */
interface VerificationMethodState : Parcelable
