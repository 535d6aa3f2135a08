package com.vk.auth.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.vk.api.sdk.ApiSdkHolder
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.enterphone.EnterPhoneFragment
import com.vk.auth.enterphone.EnterPhonePresenterInfo
import com.vk.auth.fullscreenpassword.FullscreenPasswordData
import com.vk.auth.fullscreenpassword.FullscreenPasswordFragment
import com.vk.auth.fullscreenpassword.method_selector.PasswordMethodSelectorFragment
import com.vk.auth.init.exchange.ExchangeLoginFragment
import com.vk.auth.init.login.EnterLoginFragment
import com.vk.auth.init.loginpass.EnterLoginPasswordFragment
import com.vk.auth.passkey.PasskeyCheckFragment
import com.vk.auth.passkey.PasskeyCheckInfo
import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.LibverifyScreenData
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.verification.otp.method_selector.data.AdditionalVerificationMethods
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodState
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import androidx.fragment.app.FragmentActivity
import com.vk.auth.api.models.AuthResult
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.screendata.VkEmailRequiredData
import com.vk.auth.signup.VkAdditionalSignUpData
import com.vk.auth.validation.VkValidatePhoneInfo
import com.vk.auth.validation.internal.PhoneValidationContract
import com.vk.auth.verification.base.states.CodeState
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.auth.VkAuthCredentials
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.core.api.models.BanInfo
import com.vk.auth.screendata.MultiAccountData
import com.vk.auth.validation.fullscreen.helper.PhoneValidationPendingEvent
import com.vk.auth.verification.checkaccess.VkCheckAccessRequiredData

/**
 * The router used when the client set none: it opens the library's own sign-in screens in
 * [DefaultAuthActivity], and the steps whose screens the library doesn't hold (code checks,
 * restore) on the sign-in site in the browser.
 */
class AuthRouterImpl(private val context: Context) : AuthRouter {

    override fun openLanding(isMainLoginScreen: Boolean) = open(EnterLoginFragment::class.java, null)

    override fun openEnterLoginPassword(withCloseButton: Boolean) =
        open(EnterLoginPasswordFragment::class.java, EnterLoginPasswordFragment.createArgs(withCloseButton, ""))

    override fun openFullscreenPassword(passwordData: FullscreenPasswordData) =
        open(FullscreenPasswordFragment::class.java, FullscreenPasswordFragment.createArgs(passwordData))

    override fun openPasswordVerification(passwordData: FullscreenPasswordData) =
        open(PasswordMethodSelectorFragment::class.java, PasswordMethodSelectorFragment.newInstance(passwordData))

    override fun openEnterPhone() = open(
        EnterPhoneFragment::class.java,
        EnterPhoneFragment.createArgs(if (isSignUp) EnterPhonePresenterInfo.SignUp(null, null) else EnterPhonePresenterInfo.Auth(VkClientAuthLib.signUpDataHolder.sid))
    )

    override fun openPasskeyCheck(passkeyCheckInfo: PasskeyCheckInfo) =
        open(PasskeyCheckFragment::class.java, PasskeyCheckFragment.createArguments(passkeyCheckInfo))

    // The code's check by the method chosen opens in the host
    override fun openVerification(verificationScreenData: VerificationScreenData, method: VerificationMethodState) = open(
        com.vk.auth.verification.otp.method_selector.OTPCheckMethodSelectorFragment::class.java,
        com.vk.auth.verification.otp.method_selector.OTPCheckMethodSelectorFragment.createArguments(verificationScreenData, method)
    )

    override fun openLibverify(libverifyScreenData: LibverifyScreenData) =
        if (libverifyScreenData is LibverifyScreenData.MethodSelectorAuth) openLibverifyMethodSelector(libverifyScreenData)
        else openVerification(libverifyScreenData.phoneData, AdditionalVerificationMethods.LIBVERIFY)

    /** The restore runs on the sign-in site, opened in the browser with the login typed so far. */
    override fun openRestore(reason: RestoreReason) {
        val login = when (reason) {
            is RestoreReason.ForgetPassword -> reason.login
            is RestoreReason.NoAvailableVerificationMethodsError -> reason.login
            is RestoreReason.PasskeyIsUnavailable -> reason.login
            is RestoreReason.CancelByOwner -> reason.login
            is RestoreReason.PrimaryFactorChoice -> reason.publicLogin
            is RestoreReason.AlreadyUsedPhone -> reason.phoneNumber
        }
        openSite("restore", if (login.isNullOrEmpty()) emptyMap() else mapOf("login" to login))
    }

    /** A sign-in's code by SMS, call or e-mail is checked on the library's own screen; a sign-up's and other factors on the sign-in site. */
    override fun openValidation(
        authState: VkAuthState,
        phoneMask: String,
        sid: String,
        codeState: CodeState,
        isSignUp: Boolean,
        validationExtras: Map<String, String>
    ) = when (val method = VerificationMethodTypes.values().firstOrNull { it.value == codeState.method }.takeUnless { isSignUp }) {
        VerificationMethodTypes.SMS, VerificationMethodTypes.CALLRESET, VerificationMethodTypes.EMAIL ->
            openVerification(VerificationScreenData.Phone(authState.login, phoneMask, sid, false, true), method)
        else -> openSite("verify", validationExtras + mapOf("sid" to sid, "login" to phoneMask, "method" to codeState.method))
    }

    override fun openPhoneValidation(authState: VkAuthState, sid: String) = openSite("validate_phone", mapOf("sid" to sid))

    override fun openLibverifyValidation(libverifyScreenData: LibverifyScreenData) = openLibverify(libverifyScreenData)

    override fun openUrlValidation(authState: VkAuthState, url: String) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    // The phone's confirmation sheet over the open sign-in host; with none open, the site's page
    override fun openPhoneOAuthConfirmation(phoneMask: String, sid: String) {
        val host = DefaultAuthActivity.current()
        if (host != null) com.vk.auth.oauth.ui.PhoneConfirmationModal(phoneMask, sid).show(host, false)
        else openSite("phone_oauth/confirm", mapOf("sid" to sid, "phone" to phoneMask))
    }

    override fun openPhoneOAuth(sid: String) = openSite("phone_oauth", mapOf("sid" to sid))

    override fun openAdditionalSignUp(info: VkAdditionalSignUpData) =
        openSite("signup", mapOf("sid" to info.sid, "fields" to info.signUpFields.joinToString(",")))

    /** The user of [accessToken] is known once the API is asked; until then the session is stored for the default user. */
    override fun authWithAccessToken(accessToken: String, credentials: VkAuthCredentials?) {
        AuthLib.handleAuthResult(AuthResult(accessToken, "", UserId.DEFAULT, credentials = credentials))
    }

    override fun showEmailSignUp(data: VkEmailRequiredData) =
        openSite("signup/email", mapOf("sid" to data.sid, "username" to data.username.orEmpty()))

    override fun getActivity(): FragmentActivity = checkNotNull(DefaultAuthActivity.current()) { "No sign-in screen is open" }

    override fun showValidationDialog(metaInfo: PhoneValidationContract.ValidationDialogMetaInfo) {
        val options = VkValidatePhoneInfo.Options(metaInfo.canSkip, metaInfo.skipBehaviour.name)
        AuthLibBridge.phoneValidationManager.verifyUserPhone(
            getActivity(), VkValidatePhoneInfo.ConfirmPhone(metaInfo.phone, metaInfo.sid, metaInfo.description, options), true
        )
    }

    override fun showCancelByOwner(reason: RestoreReason.CancelByOwner) = openRestore(reason)

    override fun showBanned(banInfo: BanInfo) {
        val url = banInfo.restoreUrl
        if (url != null) openUrlValidation(VkAuthState.create("", "", null), url) else openSite("blocked", emptyMap())
    }

    // The screen opener's steps; those whose screens the library doesn't hold open on the sign-in site
    override fun openBanned(banInfo: BanInfo) = showBanned(banInfo)

    override fun openEmailRequired(data: VkEmailRequiredData) = showEmailSignUp(data)

    override fun openSignUp() = openSite("signup", emptyMap())

    override fun openLoginConfirmation(mode: Int) = open(
        com.vk.auth.loginconfirmation.VkLoginConfirmationFragment::class.java, com.vk.auth.loginconfirmation.VkLoginConfirmationFragment.createArgs(mode)
    )

    override fun openPassport(accessToken: String, flowName: List<String>) = openSite("account", mapOf("flows" to flowName.joinToString(",")))

    override fun openPassportPage(accessToken: String, flowName: List<String>, defaultPage: String) =
        openSite("account/$defaultPage", mapOf("flows" to flowName.joinToString(",")))

    override fun openEnterPhone(sid: String, validationSid: String?) =
        open(EnterPhoneFragment::class.java, EnterPhoneFragment.createArgs(EnterPhonePresenterInfo.Validate(validationSid ?: sid, true)))

    override fun openEnterSmsCode(login: String?, phone: String?, sid: String, validationSid: String?, maskedPhone: String, libverifyValidation: Boolean) =
        openVerification(VerificationScreenData.Phone(phone ?: login.orEmpty(), maskedPhone, validationSid ?: sid, false, true), VerificationMethodTypes.SMS)

    override fun openLibverifyScreen(libverifyScreenData: LibverifyScreenData) = openLibverify(libverifyScreenData)

    override fun openVerificationScreen(verificationScreenData: VerificationScreenData) = openVerification(
        verificationScreenData,
        if (verificationScreenData is VerificationScreenData.Email) VerificationMethodTypes.EMAIL else VerificationMethodTypes.SMS
    )

    /** The offer to confirm the phone; the validation's outcome goes to AuthLib's listeners. */
    override fun openVerificationAskNumber(metaInfo: PhoneValidationContract.ValidationDialogMetaInfo) = open(
        com.vk.auth.validation.fullscreen.offer.PhoneValidationOfferFragment::class.java,
        com.vk.auth.validation.fullscreen.offer.PhoneValidationOfferFragment.createArgs(metaInfo)
    )

    override fun openValidateEmail(data: VerificationScreenData.Email) =
        open(com.vk.auth.verification.email.EmailCheckFragment::class.java, com.vk.auth.verification.email.EmailCheckFragment.createArguments(data))

    /** The "continue as" carousel is not in the build yet: the login screen opens in its place. */
    override fun openLandingFromMultiAccount(isMainLoginScreen: Boolean, canLoginAsOtherAccount: Boolean, fromMultiAccount: Boolean) =
        openLanding(isMainLoginScreen)

    override fun openExchangeUsersFromMultiAccount(multiAccountData: MultiAccountData) =
        open(com.vk.auth.init.exchange2.ExchangeLoginFragment2::class.java, com.vk.auth.init.exchange2.ExchangeLoginFragment2.createArgs(multiAccountData))

    // The sign-up runs on the sign-in site, with the phone typed so far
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

    // The "continue as" screen, the login screen, and the sign-up mode that the phone step's page is opened in.
    private var isSignUp = false

    override fun openExchangeUsers() = open(ExchangeLoginFragment::class.java, null)

    override fun openLogin(isMainLoginScreen: Boolean, isFastLoginEnabled: Boolean, fromMultiAccount: Boolean) =
        openLanding(isMainLoginScreen)

    override fun setSignUpMode(isSignUp: Boolean) {
        this.isSignUp = isSignUp
    }

    override fun openProfileRestore(profileInfo: com.vk.superapp.api.dto.auth.VkAuthProfileInfo, login: String, sid: String?) =
        openSite("restore", mapOf("login" to login) + (sid?.let { mapOf("sid" to it) } ?: emptyMap()))

    // The SMS access check opens in the host.
    override fun openCheckAccess(vkCheckAccessRequiredData: com.vk.auth.verification.checkaccess.VkCheckAccessRequiredData) = with(vkCheckAccessRequiredData) {
        open(
            com.vk.auth.verification.checkaccess.BaseSmsCheckAccessFragment::class.java,
            com.vk.auth.verification.checkaccess.BaseSmsCheckAccessFragment.createArguments(satToken, phoneMask, requestAccessFactor)
        )
    }

    // The phone validation's outcome screen opens in the host.
    override fun openSuccessVerification(eventData: com.vk.auth.validation.fullscreen.helper.PhoneValidationPendingEvent) = open(
        com.vk.auth.validation.fullscreen.success.PhoneValidationSuccessFragment::class.java,
        com.vk.auth.validation.fullscreen.success.PhoneValidationSuccessFragment.createArgs(eventData)
    )

    // The confirmation of a phone that the phone screen found in use, on the sign-in site
    override fun openPhoneValidation(navigation: AuthNavigation.ValidatePhone) =
        openSite("validate_phone", mapOf("phone" to navigation.phoneNumber.orEmpty(), "sms" to navigation.isSmsAllowed.toString()))

    // The sign-up of session [sid] runs on the sign-in site, as the other sign-ups do
    override fun openSignUp(sid: String) = openSite("signup", mapOf("sid" to sid))

    // The libverify method selector opens in the host
    private fun openLibverifyMethodSelector(data: LibverifyScreenData.MethodSelectorAuth) = open(
        com.vk.auth.verification.otp.method_selector.libverify.LibverifyCheckMethodSelectorFragment::class.java,
        com.vk.auth.verification.otp.method_selector.libverify.LibverifyCheckMethodSelectorFragment.createArguments(data)
    )
}
