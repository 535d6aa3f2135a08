package com.vk.auth.verification.otp.method_selector.base

import com.vk.auth.verification.base.BaseCheckView
import com.vk.auth.verification.base.states.BaseCodeState
import com.vk.auth.verification.method_selection.api.VerificationMethodApi
import com.vk.auth.verification.method_selection.api.VerificationTypeListener

/** A method selector's screen as its presenter sees it. */
interface BaseCheckMethodSelectorView : BaseCheckView {
    /** The code now awaited (where it went, its length), or none while [codeState] loads. */
    fun onCodeStateChanged(codeState: BaseCodeState)

    /** The session's other [methods], offered under "another way"; the one chosen goes to [listener]. */
    fun showVerificationMethods(methods: List<VerificationMethodApi.VerificationType>, listener: VerificationTypeListener)
}
