package com.vk.auth.verification.otp.method_selector

import com.vk.auth.verification.otp.method_selector.base.BaseCheckMethodSelectorContract
import com.vk.auth.verification.otp.method_selector.base.BaseCheckMethodSelectorView

/** The OTP method selector's presenter: the code of a session by the method that the user chooses from the session's methods. */
interface OTPCheckMethodSelectorPresenter : BaseCheckMethodSelectorContract<BaseCheckMethodSelectorView>
