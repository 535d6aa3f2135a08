package com.vk.auth.verification.otp.method_selector.libverify

import com.vk.auth.verification.otp.method_selector.base.BaseCheckMethodSelectorView

/** The libverify selector's screen as its presenter sees it. */
interface LibverifyMethodSelectorView : BaseCheckMethodSelectorView {
    /** Tells why [permissions] are asked for; the user's answer runs [grantCallback] or [denyCallback]. */
    fun showPermissionRationale(permissions: Array<String>, grantCallback: () -> Unit, denyCallback: () -> Unit)
}
