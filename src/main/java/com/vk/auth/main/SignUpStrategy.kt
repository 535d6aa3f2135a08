package com.vk.auth.main

import com.vk.auth.ValidatePhoneHelper
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes

/**
 * The order of the sign-up and passwordless sign-in steps, opened through [router].
 */
class SignUpStrategy(private val router: AuthRouter) {

    /** The sign-in without a password starts with the phone. */
    fun startAuthWithoutPassword() = router.openEnterPhone()

    /** A code went to the validated phone: its check comes next. */
    fun onPhoneValidated(validatedPhone: ValidatePhoneHelper.ValidatedPhone) {
        val phone = validatedPhone.phone
        router.openVerification(
            VerificationScreenData.Phone(
                phone = phone,
                formattedPhone = VkPhoneFormatUtils.formatPhone(
                    VkClientAuthLib.appContext, phone, mode = VkPhoneFormatUtils.PhoneFormatterMode.RUSSIAN_SPECIFIC
                ),
                sid = validatedPhone.result.sid,
                canSkip = false,
                isAuth = true
            ),
            VerificationMethodTypes.SMS
        )
    }

    // The steps that a refused sign-in asks for
    /** The sign-up's missing data is entered; the sign-in that follows runs through [authActionsDelegate]. */
    fun signUp(info: com.vk.auth.signup.VkAdditionalSignUpData, authActionsDelegate: AuthActionsDelegate) = router.openAdditionalSignUp(info)

    /** The phone of session [sid] is confirmed through another service's sign-in. */
    fun startPhoneOAuth(sid: String, authMetaInfo: VkAuthMetaInfo) = router.openPhoneOAuth(sid)

    // The sign-up starts with the phone too.
    fun startSignUp() = router.openEnterPhone()
}
