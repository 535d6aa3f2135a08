package com.vk.auth.verification.method_selection.api

import androidx.annotation.DrawableRes
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes

/** The verification methods that a method selector lists. */
object VerificationMethodApi {
    /**
     * A method of the list: which [method], its icon, [title] and [info] (with [contentDescription], its
     * spoken form), and the seconds ([duration]) until it may be chosen (0: now).
     */
    class VerificationType(
        val method: VerificationMethodTypes,
        @DrawableRes val imageRes: Int,
        val title: String,
        val info: String,
        val contentDescription: String?,
        val duration: Long
    )
}

/** Hears the method that the user chose in the list. */
fun interface VerificationTypeListener {
    fun onTypeSelected(type: VerificationMethodTypes)
}
