package com.vk.auth.verification.checkaccess

import com.vk.auth.verification.base.BaseCheckView

/** The SMS access check's screen. */
interface CheckAccessView : BaseCheckView {
    /** The access was confirmed and handed to AuthLib's listeners. */
    fun onSuccess()
}
