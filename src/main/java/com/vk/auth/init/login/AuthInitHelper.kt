package com.vk.auth.init.login

import android.content.Context
import com.vk.auth.main.AuthModel
import com.vk.auth.main.SignUpRouter
import com.vk.auth.passkey.PasskeyAlternative
import com.vk.auth.passkey.PasskeyCheckInfo
import com.vk.auth.passkey.web.PasskeyWebAuthScreen
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult

/**
 * The steps that follow the login and password screens' checks, opened through [router].
 */
class AuthInitHelper(private val context: Context, private val authModel: AuthModel, private val router: SignUpRouter) {

    /**
     * A code went to [phone] in the session of [result]: its check comes next; [withPassword] lets
     * the user sign in by the password instead.
     */
    fun onPhoneValidated(phone: String, result: VkAuthValidatePhoneResult, withPassword: Boolean) =
        openPhoneCheck(phone, result, canSkip = withPassword)

    /** A code went to [phone]: its check comes next ([isAddProfile]: for another account on the device). */
    fun confirmPhone(phone: String, result: VkAuthValidatePhoneResult, isAddProfile: Boolean) =
        openPhoneCheck(phone, result, canSkip = false)

    /** A code went to the e-mail [login]: its check comes next. */
    fun confirmLogin(login: String, result: VkAuthValidatePhoneResult) = router.openVerification(
        VerificationScreenData.Email(sid = result.sid, canSkip = false, email = login, maskedEmail = login, isAuth = true),
        VerificationMethodTypes.EMAIL
    )

    /** The server asks for the passkey of [login]; the password stays the other way. */
    fun startPasskeyAuth(login: String, result: VkAuthValidatePhoneResult, isPhoneLogin: Boolean) = router.openPasskeyCheck(
        PasskeyCheckInfo(login, result.sid, PasskeyAlternative.PASSWORD, PasskeyWebAuthScreen.of(false), isPhoneLogin)
    )

    private fun openPhoneCheck(phone: String, result: VkAuthValidatePhoneResult, canSkip: Boolean) = router.openVerification(
        VerificationScreenData.Phone(
            phone = phone,
            formattedPhone = VkPhoneFormatUtils.formatPhone(context, phone, mode = VkPhoneFormatUtils.PhoneFormatterMode.RUSSIAN_SPECIFIC),
            sid = result.sid,
            canSkip = canSkip,
            isAuth = true
        ),
        VerificationMethodTypes.SMS
    )
}
