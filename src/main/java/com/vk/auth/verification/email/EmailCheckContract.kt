package com.vk.auth.verification.email

import com.vk.auth.verification.base.BaseCheckContract

/** The e-mail code check's presenter as its screen sees it: it sends the code ([resend]: again) and checks it. */
interface EmailCheckContract : BaseCheckContract<EmailCheckView> {
    fun resendEmailCode(resend: Boolean)

    fun checkEmailCode(code: String)
}
