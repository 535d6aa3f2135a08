package com.vk.auth.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.vk.api.sdk.ApiSdkHolder
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.fullscreenpassword.FullscreenPasswordData
import com.vk.auth.fullscreenpassword.FullscreenPasswordFragment
import com.vk.auth.init.login.EnterLoginFragment
import com.vk.auth.init.loginpass.EnterLoginPasswordFragment
import com.vk.auth.passkey.PasskeyCheckInfo
import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.LibverifyScreenData
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.verification.otp.method_selector.data.AdditionalVerificationMethods
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodState
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes

/**
 * The router used when the client set none: it opens the library's own sign-in screens in
 * [DefaultAuthActivity], and the steps whose screens the library doesn't hold (passkey, code checks,
 * phone entry, restore) on the sign-in site in the browser.
 */
class AuthRouterImpl(private val context: Context) : AuthRouter {

    override fun openLanding(isMainLoginScreen: Boolean) = open(EnterLoginFragment::class.java, null)

    override fun openEnterLoginPassword(withCloseButton: Boolean) =
        open(EnterLoginPasswordFragment::class.java, EnterLoginPasswordFragment.createArgs(withCloseButton, ""))

    override fun openFullscreenPassword(passwordData: FullscreenPasswordData) =
        open(FullscreenPasswordFragment::class.java, FullscreenPasswordFragment.createArgs(passwordData))

    override fun openPasswordVerification(passwordData: FullscreenPasswordData) = openFullscreenPassword(passwordData)

    override fun openEnterPhone() = openSite("auth/phone", emptyMap())

    override fun openPasskeyCheck(passkeyCheckInfo: PasskeyCheckInfo) =
        openSite(passkeyCheckInfo.webAuthScreen.path, mapOf("login" to passkeyCheckInfo.login, "sid" to passkeyCheckInfo.sid))

    override fun openVerification(verificationScreenData: VerificationScreenData, method: VerificationMethodState) {
        val login = when (verificationScreenData) {
            is VerificationScreenData.Phone -> verificationScreenData.phone
            is VerificationScreenData.Email -> verificationScreenData.email
        }
        val methodName = (method as? VerificationMethodTypes)?.value ?: (method as? AdditionalVerificationMethods)?.value
        openSite("verify", mapOf("sid" to verificationScreenData.sid, "login" to login, "method" to methodName.orEmpty()))
    }

    override fun openLibverify(libverifyScreenData: LibverifyScreenData) =
        openVerification(libverifyScreenData.phoneData, AdditionalVerificationMethods.LIBVERIFY)

    /** The restore runs on the sign-in site, opened in the browser with the login typed so far. */
    override fun openRestore(reason: RestoreReason) {
        val login = when (reason) {
            is RestoreReason.ForgetPassword -> reason.login
            is RestoreReason.NoAvailableVerificationMethodsError -> reason.login
            is RestoreReason.PasskeyIsUnavailable -> reason.login
        }
        openSite("restore", if (login.isNullOrEmpty()) emptyMap() else mapOf("login" to login))
    }

    // vkauth3: the sign-up runs on the sign-in site, with the phone typed so far
    override fun startSignUp(params: SignUpParams) {
        val phone = (params as SignUpParams.Data).phone
        openSite("join", if (phone.isEmpty()) emptyMap() else mapOf("phone" to phone))
    }

    private fun open(screen: Class<out Fragment>, args: android.os.Bundle?) = DefaultAuthActivity.open(context, screen, args)

    private fun openSite(path: String, query: Map<String, String>) {
        val uri = Uri.parse("https://id.${ApiSdkHolder.domain()}/$path").buildUpon()
        query.forEach { (key, value) -> uri.appendQueryParameter(key, value) }
        context.startActivity(Intent(Intent.ACTION_VIEW, uri.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
