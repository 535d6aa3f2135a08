package com.vk.auth.verification.otp.method_selector.mobile.id

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the Mobile ID panel shows: the wait for the operator's confirmation, or its failure. */
@Parcelize
enum class MobileIdScreenType : Parcelable {
    WAITING, ERROR
}
