package com.vk.auth.main

import com.vk.auth.passkey.PasskeyCheckInfo
import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodState

/**
 * Opens the sign-up and validation screens.
 */
interface SignUpRouter {
    /**
     * A screen that asks for one part of the new user's data.
     */
    enum class DataScreen {
        NAME,
        BIRTHDAY,
        PASSWORD
    }

    /** The account's restore, for [reason]. */
    fun openRestore(reason: RestoreReason)

    /** The login screen (phone or e-mail), the first screen when [isMainLoginScreen]. */
    fun openLanding(isMainLoginScreen: Boolean)

    /** The login and password form. */
    fun openEnterLoginPassword(withCloseButton: Boolean)

    /** The phone entry of a sign-in without a password. */
    fun openEnterPhone()

    /** The passkey check. */
    fun openPasskeyCheck(passkeyCheckInfo: PasskeyCheckInfo)

    /** The check of the code that [method] delivers to the phone or e-mail of [verificationScreenData]. */
    fun openVerification(verificationScreenData: VerificationScreenData, method: VerificationMethodState)

    // The second factor's checks and the steps that a refused sign-in asks for
    /** The check of the code that [codeState] delivers (to [phoneMask]) in session [sid]. */
    fun openValidation(
        authState: com.vk.superapp.api.states.VkAuthState,
        phoneMask: String,
        sid: String,
        codeState: com.vk.auth.verification.base.states.CodeState,
        isSignUp: Boolean,
        validationExtras: Map<String, String> = emptyMap()
    )

    /** The confirmation of the account's phone that session [sid] asks for. */
    fun openPhoneValidation(authState: com.vk.superapp.api.states.VkAuthState, sid: String)

    /** The phone's check through libverify, as a sign-in's second factor. */
    fun openLibverifyValidation(libverifyScreenData: com.vk.auth.screendata.LibverifyScreenData)

    /** The server's own check page at [url]. */
    fun openUrlValidation(authState: com.vk.superapp.api.states.VkAuthState, url: String)

    /** The confirmation that [phoneMask] is the phone of the account found through another service. */
    fun openPhoneOAuthConfirmation(phoneMask: String, sid: String)

    /** The sign-in through another service that confirms the phone of session [sid]. */
    fun openPhoneOAuth(sid: String)

    /** The entry of the data that a sign-up still lacks. */
    fun openAdditionalSignUp(info: com.vk.auth.signup.VkAdditionalSignUpData)

    // The "continue as" screen of the device's accounts, the login screen, and the sign-up mode.
    /** The users known on the device to continue as. */
    fun openExchangeUsers()

    /** The login screen; the first screen when [isMainLoginScreen]. */
    fun openLogin(isMainLoginScreen: Boolean, isFastLoginEnabled: Boolean = false, fromMultiAccount: Boolean = false)

    /** Whether the steps opened next are a sign-up's. */
    fun setSignUpMode(isSignUp: Boolean)

    /** The restore of the profile [profileInfo] found for [login], in the sign-up's session [sid]. */
    fun openProfileRestore(profileInfo: com.vk.superapp.api.dto.auth.VkAuthProfileInfo, login: String, sid: String?)

    // The SMS check of the access that [vkCheckAccessRequiredData] asks for.
    fun openCheckAccess(vkCheckAccessRequiredData: com.vk.auth.verification.checkaccess.VkCheckAccessRequiredData)

    // The screen that tells of the phone validation's outcome [eventData].
    fun openSuccessVerification(eventData: com.vk.auth.validation.fullscreen.helper.PhoneValidationPendingEvent)

    // The screens that the sign-in host's screen opener opens
    fun openBanned(banInfo: com.vk.superapp.core.api.models.BanInfo)
    fun openEmailRequired(data: com.vk.auth.screendata.VkEmailRequiredData)
    fun openSignUp()
    fun openLoginConfirmation(mode: Int)
    fun openPassport(accessToken: String, flowName: List<String>)
    fun openPassportPage(accessToken: String, flowName: List<String>, defaultPage: String)
    fun openEnterPhone(sid: String, validationSid: String?)
    fun openEnterSmsCode(login: String?, phone: String?, sid: String, validationSid: String?, maskedPhone: String, libverifyValidation: Boolean)
    fun openLibverifyScreen(libverifyScreenData: com.vk.auth.screendata.LibverifyScreenData)
    fun openVerificationScreen(verificationScreenData: com.vk.auth.screendata.VerificationScreenData)
    fun openVerificationAskNumber(metaInfo: com.vk.auth.validation.internal.PhoneValidationContract.ValidationDialogMetaInfo)
    fun openValidateEmail(data: com.vk.auth.screendata.VerificationScreenData.Email)
    fun openLandingFromMultiAccount(isMainLoginScreen: Boolean, canLoginAsOtherAccount: Boolean, fromMultiAccount: Boolean)
    fun openExchangeUsersFromMultiAccount(multiAccountData: com.vk.auth.screendata.MultiAccountData)

    // A sign-up, as [params] starts it
    fun startSignUp(params: SignUpParams)

    // The sign-up in session [sid], where another phone is entered
    fun openSignUp(sid: String)
}
