package com.vk.auth.verification.base

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What a code-check screen confirms. */
sealed class CheckPresenterInfo : Parcelable {
    /** The access of the session that [satToken] names ([phone] and [isAuth] as the validation was started). */
    @Parcelize
    class Validation(val phone: String?, val isAuth: Boolean, val satToken: String?) : CheckPresenterInfo()
}
