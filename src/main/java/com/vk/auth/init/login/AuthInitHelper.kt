package com.vk.auth.init.login

import android.content.Context
import com.vk.auth.main.AuthModel
import com.vk.auth.main.SignUpRouter
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult

/**
 * The steps that follow the login screen's checks, opened through [router].
 */
class AuthInitHelper(private val context: Context, private val authModel: AuthModel, private val router: SignUpRouter) {

    /**
     * A code went to [phone] in the session of [result]: its check comes next; [withPassword] lets
     * the user sign in by the password instead.
     */
    fun onPhoneValidated(phone: String, result: VkAuthValidatePhoneResult, withPassword: Boolean) {
        router.openVerification(
            VerificationScreenData.Phone(
                phone = phone,
                formattedPhone = VkPhoneFormatUtils.formatPhone(context, phone, mode = VkPhoneFormatUtils.PhoneFormatterMode.RUSSIAN_SPECIFIC),
                sid = result.sid,
                canSkip = withPassword,
                isAuth = true
            ),
            VerificationMethodTypes.SMS
        )
    }
}
