package com.vk.auth.validation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.vk.api.sdk.ApiSdkHolder

/**
 * The router used when the client set none: the phone's change and confirmation run on the
 * sign-in site, opened in the browser with the validation's session.
 */
class SitePhoneValidationRouter(private val activity: Activity) : PhoneValidationRouter {

    override fun openChangePhone(info: VkChangePhoneRouterInfo) = open("phone/change", mapOf("phone" to info.phone))

    override fun openValidation(info: VkValidateRouterInfo) = when (info) {
        is VkValidateRouterInfo.EnterPhone -> open("phone/enter", mapOf("sid" to info.sid))
        is VkValidateRouterInfo.ConfirmPhone -> open("phone/confirm", mapOf("sid" to info.sid, "phone" to info.phone))
        is VkValidateRouterInfo.EnterSmsCode -> open("phone/confirm", mapOf("sid" to (info.validationSid ?: info.sid), "phone" to info.phoneMask))
    }

    private fun open(path: String, query: Map<String, String>) {
        val uri = Uri.parse("https://id.${ApiSdkHolder.domain()}/$path").buildUpon()
        query.forEach { (key, value) -> uri.appendQueryParameter(key, value) }
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri.build()))
    }
}
