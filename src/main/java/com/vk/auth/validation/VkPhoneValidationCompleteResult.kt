package com.vk.auth.validation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How a phone validation ended well: the phone confirmed, or the step skipped.
 */
sealed class VkPhoneValidationCompleteResult : Parcelable {
    @Parcelize
    object Skip : VkPhoneValidationCompleteResult()

    @Parcelize
    class Confirmed(val phone: String) : VkPhoneValidationCompleteResult()
}
