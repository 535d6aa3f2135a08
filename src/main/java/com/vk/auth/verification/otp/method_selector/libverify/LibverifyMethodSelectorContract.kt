package com.vk.auth.verification.otp.method_selector.libverify

import com.vk.auth.verification.otp.method_selector.base.BaseCheckMethodSelectorContract

/** The libverify selector's presenter as its screen sees it. */
interface LibverifyMethodSelectorContract : BaseCheckMethodSelectorContract<LibverifyMethodSelectorView> {
    /** Whether the app holds the permissions that the check by a call needs. */
    fun hasPermission(): Boolean

    /** The user makes the call that confirms the phone. */
    fun onMakeCallClicked()
}
