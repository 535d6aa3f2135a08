package com.vk.auth.validation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.vk.api.sdk.ApiSdkHolder
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes

/**
 * The router used when the client set none: the phone's entry and its code's check open on the
 * library's own screens (in the sign-in host), the phone's change on the sign-in site in the browser.
 */
class SitePhoneValidationRouter(private val activity: Activity) : PhoneValidationRouter {

    override fun openChangePhone(info: VkChangePhoneRouterInfo) = open("phone/change", mapOf("phone" to info.phone))

    override fun openValidation(info: VkValidateRouterInfo) = when (info) {
        is VkValidateRouterInfo.EnterPhone -> VkClientAuthLib.authRouter.openEnterPhone(info.sid, info.validationSid)
        is VkValidateRouterInfo.ConfirmPhone -> checkCode(info.phone, info.phone, info.sid)
        is VkValidateRouterInfo.EnterSmsCode -> checkCode(info.phone ?: info.phoneMask, info.phoneMask, info.validationSid ?: info.sid)
    }

    /** The check of the code sent to [phone] in session [sid]; the right one confirms the phone. */
    private fun checkCode(phone: String, phoneMask: String, sid: String) = VkClientAuthLib.authRouter.openVerification(
        VerificationScreenData.Phone(phone, phoneMask, sid, canSkip = false, isAuth = false), VerificationMethodTypes.SMS
    )

    private fun open(path: String, query: Map<String, String>) {
        val uri = Uri.parse("https://id.${ApiSdkHolder.domain()}/$path").buildUpon()
        query.forEach { (key, value) -> uri.appendQueryParameter(key, value) }
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri.build()))
    }
}
